/*
 * Cancels the daily alarm when its popup button is clicked and records alarm as OFF in
 * preferences. It then rebuilds the settings list from those preferences and closes the popup.
 */
package app.settings.listeners;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.pritavia.irotg.activity.SettingActivity;
import com.pritavia.irotg.util.AlarmReceiver;

/**
 * 取消闹钟监听器
 */
public class AlarmCancelListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final PopupWindow popupWindow;

    public AlarmCancelListener(SettingActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AlarmReceiver.class);
        // AlarmManager.cancel matches by Intent filter equality, which ignores extras, so this
        // bare intent with request code 0 matches the one AlarmSetListener schedules.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // 保存取消状态
        activity.prefEditor.putString("alarm", "OFF");
        // Committed before the rebuild below, which reads activity.prefs.
        activity.prefEditor.commit();

        // 刷新列表
        activity.settingItems.clear();
        activity.settingItems.addAll(activity.buildSettingItems(activity.prefs, activity));
        activity.settingAdapter.notifyDataSetChanged();
        popupWindow.dismiss();
    }
}
