package app.settings.listeners;

import android.content.DialogInterface;
import android.widget.TextView;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.SettingActivity;

import app.state.CommonUtils;

/**
 * Toggles the verb preference between 0 and 1 and keeps CommonUtils.broadcastEnabled and the label in
 * step.
 */
public class SettingBroadcastDialogListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;
    public final TextView view;

    public SettingBroadcastDialogListener(SettingActivity activity, TextView target) {
        this.activity = activity;
        this.view = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A missing key counts as 1 (on), as in the settings list, so the first click turns it off.
        if (1 == activity.prefs.getInt("verb", 1)) {
            activity.prefEditor.putInt("verb", 0);
            CommonUtils.broadcastEnabled = false;
            view.setText(R.string.close);
        } else {
            activity.prefEditor.putInt("verb", 1);
            CommonUtils.broadcastEnabled = true;
            view.setText(R.string.open);
        }
        activity.prefEditor.commit();
        dialog.dismiss();
    }
}
