/*
 * Checks the interval typed into the custom dialog's editInterval field. When it is a whole number
 * in range, the listener stores it as jg, rebuilds the settings list, dismisses the dialog and
 * starts the activity's RefreshTask. Input that fails to parse or falls outside the range only
 * shows the range toast and skips the save and the dismiss.
 */
package app.settings.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.SettingActivity;

import app.dialog.CustomDialog;

/**
 * 间隔时间输入对话框点击监听器
 * <p>
 * 间隔时间须在 5 到 60 之间
 */
public class IntervalInputListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;
    public final CustomDialog.Builder dialogHolder;

    public IntervalInputListener(SettingActivity activity, CustomDialog.Builder dialogHolder) {
        this.activity = activity;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText editText = (EditText) dialogHolder.layoutView.findViewById(R.id.editInterval);
        boolean hasError = false;
        int value = 0;

        try {
            // Any parse failure, such as empty text, letters or a number beyond int range, is
            // caught and sets hasError.
            value = Integer.parseInt(editText.getText().toString().trim());
        } catch (Exception e) {
            hasError = true;
        }

        // Both bounds are inclusive: 5 and 60 pass, while 4 or 61 show the toast.
        if (hasError || value > 60 || value < 5) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.tishi_range),
                    Toast.LENGTH_SHORT).show();
        } else {
            // 保存新的间隔时间
            activity.prefEditor.putInt("jg", value);
            activity.prefEditor.commit();

            // 刷新列表
            activity.settingItems.clear();
            activity.settingItems.addAll(
                    activity.buildSettingItems(activity.prefs, activity));
            activity.settingAdapter.notifyDataSetChanged();

            dialog.dismiss();

            activity.new RefreshTask().execute();
        }
    }
}
