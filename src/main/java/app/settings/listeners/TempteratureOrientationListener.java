/*
 * Turns device-rotation readings into a requested portrait orientation for TempteratureActivity.
 * It records the choice in orientationMode: 0 for upright, 1 for upside down. Readings arrive only
 * after enable() is called.
 */
package app.settings.listeners;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.pritavia.irotg.activity.TempteratureActivity;

public class TempteratureOrientationListener extends OrientationEventListener {
    public final TempteratureActivity activity;

    public TempteratureOrientationListener(TempteratureActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) return;
        // Only upright and upside-down positions change the requested orientation
        if (orientation < 10 || orientation > 350) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            activity.orientationMode = 0;
        } else if ((orientation > 80 && orientation < 100) ||
                ((orientation > 260) && (orientation < 280))) {
            // Landscape readings such as 90, and in-between angles such as 45, leave both the
            // request and orientationMode as they were.
            return;
        } else if (orientation > 170 && orientation < 190) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            activity.orientationMode = 1;
        }
    }
}
