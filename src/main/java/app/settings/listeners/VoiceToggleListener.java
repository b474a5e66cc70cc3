package app.settings.listeners;

import android.content.DialogInterface;
import android.widget.TextView;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.SettingActivity;

import app.state.CommonUtils;

/**
 * 语音开关对话框点击监听器
 */
public class VoiceToggleListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;
    public final TextView statusText;

    public VoiceToggleListener(SettingActivity activity, TextView statusText) {
        this.activity = activity;
        this.statusText = statusText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Flips the stored "isVoice" flag: 1, or a missing key as in the settings list, turns
        // voice off, and any other value turns it on.
        if (1 == activity.prefs.getInt("isVoice", 1)) {
            CommonUtils.voiceEnabled = false;
            statusText.setText(R.string.close);
            activity.prefEditor.putInt("isVoice", 0);
        } else {
            CommonUtils.voiceEnabled = true;
            statusText.setText(R.string.open);
            activity.prefEditor.putInt("isVoice", 1);
        }
        // commit writes synchronously before the dialog closes.
        activity.prefEditor.commit();
        dialog.dismiss();
    }
}
