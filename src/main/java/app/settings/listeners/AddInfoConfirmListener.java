package app.settings.listeners;

import android.view.View;

import com.pritavia.irotg.activity.AddInfoActivity;

/**
 * Click handler that hands the owning activity to AddInfoActivity.pickImage.
 */
public class AddInfoConfirmListener implements View.OnClickListener {
    public final AddInfoActivity activity;

    public AddInfoConfirmListener(AddInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pickImage();
    }
}
