/*
 * Locks the settings activity to normal or reverse portrait from the sensor angle it reports once
 * enabled. Only angles less than 10 degrees from upright or upside-down change the request; every
 * other angle leaves it as it was.
 */
package app.settings.listeners;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.pritavia.irotg.activity.SettingActivity;

/**
 * 方向监听器
 */
public class SettingOrientationListener extends OrientationEventListener {
    public final SettingActivity activity;

    public SettingOrientationListener(SettingActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Unknown while the device lies flat.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        // Example: 355 or 5 request sensor portrait and 185 requests reverse portrait, while 95,
        // 270 or 45 fall through and change nothing.
        if ((orientation > 350 || orientation < 10)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (orientation > 80 && orientation < 100) {
            return;
        } else if (orientation > 170 && orientation < 190) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (orientation > 260 && orientation < 280) {
            return;
        }
    }
}
