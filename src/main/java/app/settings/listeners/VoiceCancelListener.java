/*
 * Dismisses the dialog whose button it handles and has no other effect.
 */
package app.settings.listeners;

import android.content.DialogInterface;

import com.pritavia.irotg.activity.SettingActivity;

/**
 * 取消对话框点击监听器
 */
public class VoiceCancelListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is not used or stored.
     */
    public VoiceCancelListener(SettingActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
