/*
 * Application subclass that, at process start, makes the CrashContextHolder instance the default
 * uncaught-exception handler, storing the application context and the previous default handler in
 * its fields. It also keeps a static list of open activities, which screens add themselves to and
 * remove, so finishAll can finish each one and then end the process.
 */
package com.pritavia.irotg.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import app.state.UsbDevice;
import app.state.CrashContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常需要捕获
 */
public class MyApplication extends Application{
    public static List<Activity> activities=new ArrayList<>();
    public static MyApplication instance;
    public static UsbDevice helper;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.instance = this;
        // Reuses an existing holder, so repeated calls keep one handler object.
        if (CrashContextHolder.instance == null) {
            CrashContextHolder.instance = new CrashContextHolder();
        }
        CrashContextHolder crashHandler = CrashContextHolder.instance;
        crashHandler.mContext = getApplicationContext();
        crashHandler.mContext.getSharedPreferences("set", MODE_PRIVATE);
        // The previous handler is captured before the replacement; after the next line it could no
        // longer be read.
        crashHandler.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // finish only asks each activity to close; exit(0) ends the process right after the loop.
        System.exit(0);  //正常退出程序
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
