package app.settings.listeners;

import android.view.View;

import com.pritavia.irotg.activity.AddInfoActivity;

/**
 * Click handler that hands the owning activity to AddInfoActivity.takePhoto, whatever the
 * button is named.
 */
public class AddInfoCancelListener implements View.OnClickListener {
    public final AddInfoActivity activity;

    public AddInfoCancelListener(AddInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto();
    }
}
