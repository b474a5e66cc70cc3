package app.settings.listeners;

import android.content.DialogInterface;

import com.pritavia.irotg.activity.SettingActivity;

/**
 * 确认对话框点击监听器
 */
public class ConfirmDialogListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is not stored; a click only dismisses the dialog.
     */
    public ConfirmDialogListener(SettingActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
