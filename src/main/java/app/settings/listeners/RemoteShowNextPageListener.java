/*
 * Advances RemoteShowActivity's viewPager one step among pages 0 to 2. It updates the shared
 * tableButton and curveButton to match; RemoteShowPrevPageListener reverses each step.
 */
package app.settings.listeners;

import android.view.View;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.RemoteShowActivity;

public class RemoteShowNextPageListener implements View.OnClickListener {
    public final RemoteShowActivity activity;

    public RemoteShowNextPageListener(RemoteShowActivity remoteShowActivity) {
        activity = remoteShowActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.viewPager.getCurrentItem() == 0) {
            activity.viewPager.setCurrentItem(1);
            activity.curveButton.setVisibility(View.VISIBLE);
            activity.tableButton.setText(activity.getResources().getString(R.string.table));
            activity.curveButton.setText(activity.getResources().getString(R.string.curve));
        } else {
            // Any page other than 0, e.g. 1, moves to 2. tableButton is hidden and curveButton
            // gets the real label; on page 2 this repeats with no change.
            activity.viewPager.setCurrentItem(2);
            activity.tableButton.setVisibility(View.GONE);
            activity.curveButton.setText(activity.getResources().getString(R.string.real));
        }
    }
}
