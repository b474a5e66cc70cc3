/*
 * Steps RemoteShowActivity's viewPager back one page among pages 0 to 2. It restores the button
 * visibility and labels that RemoteShowNextPageListener set for that page.
 */
package app.settings.listeners;

import android.view.View;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.RemoteShowActivity;

public class RemoteShowPrevPageListener implements View.OnClickListener {
    public final RemoteShowActivity activity;

    public RemoteShowPrevPageListener(RemoteShowActivity remoteShowActivity) {
        activity = remoteShowActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.viewPager.getCurrentItem() == 2) {
            activity.viewPager.setCurrentItem(1);
            activity.tableButton.setVisibility(View.VISIBLE);
            activity.curveButton.setText(activity.getResources().getString(R.string.curve));
            activity.tableButton.setText(activity.getResources().getString(R.string.table));
        } else {
            // Any page other than 2, e.g. 1, goes to 0. curveButton is hidden and tableButton gets
            // the real label; on page 0 the state stays the same.
            activity.viewPager.setCurrentItem(0);
            activity.curveButton.setVisibility(View.GONE);
            activity.tableButton.setText(activity.getResources().getString(R.string.real));
        }
    }
}
