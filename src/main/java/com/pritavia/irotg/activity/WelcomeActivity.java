/*
 * Splash screen that settles the app language, shows the app version, and after a delay hands off
 * to TempteratureActivity. While "setlanguage" in the "set" preferences is false, each start
 * rewrites "language" from the device language: "zh" gives 1, "en" gives 2, and any other language
 * keeps the stored value. The resulting value, defaulting to 1, is copied to
 * CommonUtils.systemLanguage, which WebOperateActivity reads on back, and is applied as the locale
 * before the layout is inflated. The screen registers itself in MyApplication.activities and
 * removes itself on destroy.
 */
package com.pritavia.irotg.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.state.CommonUtils;
import app.state.UpdateChecker;

import java.util.Locale;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {
    public TextView versionText = null;
    public boolean languageSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences=getSharedPreferences("set", MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        String phoneLanguage=getResources().getConfiguration().locale.getLanguage();
        // Once this flag is true, the device language no longer overrides the stored choice.
        languageSet=sharedPreferences.getBoolean("setlanguage",false);
        if (!languageSet){
            if ("zh".equals(phoneLanguage)){
                editor.putInt("language",1);
            }else if ("en".equals(phoneLanguage)){
                editor.putInt("language",2);
            }
            // Commits even when neither branch ran; in that case nothing changes.
            editor.commit();
        }
        // Read after the commit so it sees the value just written; a device in, say, French with
        // nothing stored gets 1.
        int language=sharedPreferences.getInt("language", 1);
        CommonUtils.systemLanguage=language;
        if (language==1){
            setLocale(Locale.SIMPLIFIED_CHINESE);
        }else if (language==2){
            setLocale(Locale.ENGLISH);
        }
        // Comes after setLocale so the layout's strings resolve in the chosen language.
        setContentView(R.layout.activity_wel_come);
        MyApplication.activities.add(this);
        versionText=(TextView)findViewById(R.id.versionNumber);
        ProgressDialog progressDialog=new ProgressDialog(this);
        UpdateChecker.appContext=this;
        try {
            String versionName=UpdateChecker.getAppVersionName(this);
            // A version name "1.2" shows as "Version 1.2"; if the lookup throws, the text stays as
            // the layout set it.
            versionText.setText("Version "+versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the welcome screen up for 2000 ms, then opens TempteratureActivity with op=1 and
        // finishes this one; both calls run on this background thread. An interrupted sleep, or
        // this screen finished meanwhile (back pressed), skips the navigation and the finish.
        new Thread(){
            @Override
            public void run() {
                try {
            Thread.sleep(2000);
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent=new Intent(WelcomeActivity.this,TempteratureActivity.class);
                    intent.putExtra("op",1);
                    startActivity(intent);
                    finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    /**
     * Same approach as in WebOperateActivity: it sets config.locale and pushes the configuration
     * into this activity's Resources.
     */
    public void setLocale(Locale locale){
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = locale;
        getResources().updateConfiguration(config, dm);
    }
}
