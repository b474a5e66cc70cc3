/*
 * Schedules a daily wake-up alarm from the popup's time picker, announces the time in a toast and
 * stores it under alarm. The shared activity.calendar is reset to today at the chosen hour and
 * minute, moved a day ahead if that time is already past, and handed to AlarmManager. The settings
 * list is then rebuilt from preferences so the new time shows.
 */
package app.settings.listeners;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.activity.SettingActivity;
import com.pritavia.irotg.util.AlarmReceiver;

import java.util.Calendar;

/**
 * 闹钟设置监听器
 */
public class AlarmSetListener implements View.OnClickListener {
    public final SettingActivity activity;
    public final TimePicker timePicker;
    public final PopupWindow popupWindow;

    public AlarmSetListener(SettingActivity activity, TimePicker timePicker, PopupWindow popupWindow) {
        this.activity = activity;
        this.timePicker = timePicker;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra("record_time", activity.calendar.getTimeInMillis());
        // Request code 0 and the AlarmReceiver target match the intent AlarmCancelListener
        // cancels, so one listener undoes the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

        activity.calendar.setTimeInMillis(System.currentTimeMillis());
        activity.calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        activity.calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        // Seconds and milliseconds are zeroed so the alarm fires at the start of the chosen
        // minute.
        activity.calendar.set(Calendar.SECOND, 0);
        activity.calendar.set(Calendar.MILLISECOND, 0);

        // 如果设置的时间已过，设置为明天
        if (activity.calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // Example: at 22:30, a pick of 07:15 gives 07:15 today, which is past, so it becomes
            // 07:15 tomorrow.
            activity.calendar.set(Calendar.DAY_OF_YEAR, activity.calendar.get(Calendar.DAY_OF_YEAR) + 1);
        }

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Repeats every INTERVAL_DAY from that first trigger and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, activity.calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

        String alarmTime = activity.formatTwoDigits(timePicker.getCurrentHour()) + ":"
                + activity.formatTwoDigits(timePicker.getCurrentMinute());
        Toast.makeText(activity, activity.getResources().getString(R.string.alarm_tishi_f) + alarmTime + "！！",
                Toast.LENGTH_SHORT).show();
        popupWindow.dismiss();

        // 保存闹钟设置
        activity.prefEditor.putString("alarm", alarmTime);
        // The stored text is the same hour:minute string shown in the toast, and it replaces any
        // earlier OFF.
        activity.prefEditor.commit();

        // 刷新列表
        activity.settingItems.clear();
        activity.settingItems.addAll(activity.buildSettingItems(activity.prefs, activity));
        activity.settingAdapter.notifyDataSetChanged();
    }
}
