/*
 * Toggles the isVolumUp preference between 1 and 0, keeping CommonUtils.volumeUpOn and the target
 * label in step with the stored value.
 */
package app.settings.listeners;

import android.content.DialogInterface;
import android.widget.TextView;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.SettingActivity;

import app.state.CommonUtils;

public class SettingVolumeDialogListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;
    public final TextView view;

    public SettingVolumeDialogListener(SettingActivity activity, TextView target) {
        this.activity = activity;
        this.view = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A missing key counts as 1, so the first click stores 0, sets volumeUpOn false and shows
        // the close label.
        boolean volumeUpOff = (activity.prefs.getInt("isVolumUp", 1) == 0);
        if (volumeUpOff) {
            CommonUtils.volumeUpOn = true;
            view.setText(activity.getResources().getString(R.string.open));
            activity.prefEditor.putInt("isVolumUp", 1);
        } else {
            CommonUtils.volumeUpOn = false;
            view.setText(activity.getResources().getString(R.string.close));
            activity.prefEditor.putInt("isVolumUp", 0);
        }
        // commit writes synchronously, so the stored value is updated before the dialog closes.
        activity.prefEditor.commit();
        dialog.dismiss();
    }
}
