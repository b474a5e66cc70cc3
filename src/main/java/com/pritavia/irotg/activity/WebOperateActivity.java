/*
 * Shows a web page in a WebView and picks one of two fixed addresses from the "language" int in
 * the "set" preferences: 1, which is also the default, or 2. onCreate adds the screen to
 * MyApplication.activities and onDestroy removes it, so MyApplication.finishAll can close it.
 * Links clicked in the page load in the same WebView. Pressing back rewrites the stored language
 * from CommonUtils.systemLanguage and applies the matching resource locale before the normal back
 * handling runs.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.state.CommonUtils;

import java.util.Locale;

/**
 * 网页查看界面
 */
public class WebOperateActivity extends Activity {
    public WebView webView = null;
    public SharedPreferences sharedPreferences = null;
    public SharedPreferences.Editor editor = null;
    /**
     * Stays empty when the stored language is neither 1 nor 2, and loadUrl then receives "".
     */
    public String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_operate);
        MyApplication.activities.add(this);
        webView=(WebView)findViewById(R.id.web);
        sharedPreferences=getSharedPreferences("set", MODE_PRIVATE);
        editor=sharedPreferences.edit();
        int language=sharedPreferences.getInt("language", 1);
        if (language==1){
            url="http://www.maker-china.example";
        }else if (language==2){
            url="http://www.maker-global.example";
        }
        webView.loadUrl(url);
        // The client loads each clicked URL in this same view and returns true to mark the load as
        // handled, so the link never leaves this screen.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.removeJavascriptInterface("searchBoxJavaBredge_");
    }

    @Override
    public void onDestroy() {
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    /**
     * Changes the locale in this activity's Resources configuration, so strings loaded after the
     * call use it; views already inflated keep their text.
     */
    public void setLocale(Locale locale){
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = locale;
        getResources().updateConfiguration(config, dm);
    }

    @Override
    public void onBackPressed() {
            // Stores 1 when CommonUtils.systemLanguage is 1 and 2 otherwise, then re-reads the value
            // so the locale matches what was just committed.
            if (CommonUtils.systemLanguage==1){
                editor.putInt("language",1);
                editor.commit();
                if (sharedPreferences.getInt("language",0)==1){
                    setLocale(Locale.SIMPLIFIED_CHINESE);
                }else if (sharedPreferences.getInt("language",0)==2){
                    setLocale(Locale.ENGLISH);
                }
            }else {
                editor.putInt("language",2);
                editor.commit();
                if (sharedPreferences.getInt("language",0)==1){
                    setLocale(Locale.SIMPLIFIED_CHINESE);
                }else if (sharedPreferences.getInt("language",0)==2){
                    setLocale(Locale.ENGLISH);
                }
            }
        // Runs after the commit, so the new language value is already stored when the activity
        // closes.
        super.onBackPressed();
    }
}
