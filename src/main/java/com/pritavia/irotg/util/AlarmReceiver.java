/*
 * Starts AlarmRemiindActivity for every broadcast it receives; NEW_TASK is required because the
 * receiver's context is not an Activity.
 */
package com.pritavia.irotg.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritavia.irotg.activity.AlarmRemiindActivity;

/**
 * 闹钟广播接收
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent1=new Intent(context, AlarmRemiindActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);
    }
}
