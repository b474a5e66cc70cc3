/*
 * Forwards every click to takePhoto on the AddInfoActivity fixed at construction. The clicked view
 * is ignored, so the listener can be shared between buttons.
 */
package app.settings.listeners;

import android.view.View;

import com.pritavia.irotg.activity.AddInfoActivity;

/**
 * Click handler that hands the owning activity to AddInfoActivity.takePhoto.
 */
public class AddInfoTakePhotoListener implements View.OnClickListener {
    public final AddInfoActivity activity;

    public AddInfoTakePhotoListener(AddInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto();
    }
}
