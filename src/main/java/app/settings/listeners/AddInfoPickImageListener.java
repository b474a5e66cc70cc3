/*
 * Forwards every click to pickImage on the AddInfoActivity fixed at construction. The clicked view
 * is ignored, so the listener can be shared between buttons.
 */
package app.settings.listeners;

import android.view.View;

import com.pritavia.irotg.activity.AddInfoActivity;

/**
 * Click handler that hands the owning activity to AddInfoActivity.pickImage.
 */
public class AddInfoPickImageListener implements View.OnClickListener {
    public final AddInfoActivity activity;

    public AddInfoPickImageListener(AddInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pickImage();
    }
}
