/*
 * Forwards every click to takePhoto on the UserActivity given at construction. The clicked view is
 * ignored, so one instance can serve several buttons.
 */
package app.settings.listeners;

import android.view.View;

import com.pritavia.irotg.activity.UserActivity;

/**
 * Click handler that delegates to UserActivity.takePhoto.
 */
public class UserTakePhotoClickListener implements View.OnClickListener {
    public final UserActivity activity;

    public UserTakePhotoClickListener(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto();
    }
}
