/*
 * Dialog button handler that only closes the dialog and saves nothing; the SettingActivity
 * argument is not kept.
 */
package app.settings.listeners;

import android.content.DialogInterface;

import com.pritavia.irotg.activity.SettingActivity;

public class SettingRowCountCancelListener implements DialogInterface.OnClickListener {
    public SettingRowCountCancelListener(SettingActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
