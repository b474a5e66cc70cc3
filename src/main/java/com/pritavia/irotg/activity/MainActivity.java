/*
 * Runs the main menu: it dispatches button clicks to other screens, checks for updates, offers
 * mail/message choices and handles login and logout. onCreate copies device info into CommonUtils
 * and may start AutoLoginTask. It then applies the stored language before inflating the layout and
 * wiring the views in initViews. Login state lives in the static CommonUtils.isLoggedIn and
 * userName. AutoLoginTask and onResume reflect it by showing "(name)" and revealing the remote
 * button, and the logout dialog clears it. Back and the exit button both go through
 * showExitDialog, which finishes every activity registered in MyApplication.activities.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import support.text.FileNameUtils;
import app.settings.listeners.MainToEmailClickListener;
import app.settings.listeners.MainToMessageClickListener;
import app.state.CommonUtils;
import app.state.UpdateChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity implements View.OnClickListener {

    //version
    public String versionName;

    //菜单
    public Button btnEnvironment;
    public Button btnPeople;
    public Button btnObjects;
    public Button btnRecords;
    public Button btnBase;
    public Button btnMail;
    public Button btnRemote;
    public RadioButton settingsRadio;
    public RadioButton helpRadio;
    public RadioButton exitRadio;
    public RadioButton updateRadio;
    public TextView logoLoginText;
    public TextView titleText;

    public ProgressDialog progressDialog;
    public SharedPreferences preferences = null;
    public SharedPreferences.Editor editor;

    public LinearLayout mainLayout = null;

    public PopupWindow popupWindow;

    /**
     * Key passed to CommonUtils.encryptDes for every field of the auto-login request.
     */
    public String appKey = "YOUR_ENCRYPTION_KEY";
    /**
     * Built once when the activity object is created, so a later change to CommonUtils.serverHost
     * does not reach this instance.
     */
    public String loginUrl = "http://" + CommonUtils.serverHost + "/WebRemoteAsmx/u/ServiceUserLogin.asmx/Login";
    /**
     * Sends the same request as LoginActivity.LoginTask. The name and password come in params[0]
     * and params[1], and the result is reported only on success.
     */
    public class AutoLoginTask extends AsyncTask {
        @Override
        public Object doInBackground(Object... params) {
            String loginName = (String) params[0];
            String loginPass = (String) params[1];

            List<NameValuePair> paramsList = new ArrayList<>();
            paramsList.add(new BasicNameValuePair("ServiceUserLogin",
                    CommonUtils.encryptDes(appKey, "www.examplecorp.example")));
            paramsList.add(new BasicNameValuePair("UserEmail",
                    CommonUtils.encryptDes(appKey, loginName)));
            paramsList.add(new BasicNameValuePair("UserPwd",
                    CommonUtils.encryptDes(appKey, loginPass)));
            paramsList.add(new BasicNameValuePair("DateTime",
                    CommonUtils.encryptDes(appKey, CommonUtils.getTimestamp())));
            try {
                HttpPost httpPost = new HttpPost(loginUrl);
                httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Only the body "1" changes anything; a failure or a null result leaves the screen logged
         * out with no message. This callback runs on the main thread after onCreate has returned,
         * so initViews has already set logoLoginText and btnRemote.
         */
        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                String result = (String)o;
                if ("1".equals(result)) {
                    CommonUtils.isLoggedIn = true;
                    CommonUtils.userName = preferences.getString("loginName", "");
                    CommonUtils.password = preferences.getString("loginPass", "");
                    // For example, a stored name "demo" is shown as "(demo)".
                    logoLoginText.setText(FileNameUtils.newBuilder("(").append(CommonUtils.userName).append(")").toString());
                    btnRemote.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Unregisters this instance so MyApplication.finishAll no longer sees it.
     */
    @Override
    public void onDestroy() {
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.model = Build.MODEL;
        CommonUtils.user = Build.USER;

        MyApplication.activities.add(this);

        preferences = getSharedPreferences("set", MODE_PRIVATE);
        // Auto-login starts only when no login exists yet, a network is connected and isAuto is
        // stored as true. It uses the saved name and password.
        if (!CommonUtils.isLoggedIn) {
            if (isNetworkAvailable()) {
                //if auto login is available
                boolean isAuto = preferences.getBoolean("isAuto", false);
                if (isAuto) {
                    (new AutoLoginTask()).execute(
                            preferences.getString("loginName", ""),
                            preferences.getString("loginPass", "")
                    );
                }
            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.checkNet), Toast.LENGTH_SHORT).show();
            }
        }

        // Used later by the logout dialog to clear the stored flags.
        editor = preferences.edit();

        UpdateChecker.appContext = this;
        try {
            // If the lookup throws, versionName stays null, and initViews appends that to the
            // title.
            versionName = UpdateChecker.getAppVersionName(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int lan = preferences.getInt("language", 1);
        // Code 1 selects Simplified Chinese and 2 selects English. Any other value leaves the
        // current locale unchanged.
        if (lan == 1) {
            //中文
            setLanguage(Locale.SIMPLIFIED_CHINESE);
        } else if (lan == 2) {
            //英文
            setLanguage(Locale.ENGLISH);
        }

        //语言设置之后再加载布局, 布局的文字才是所选语言
        setContentView(R.layout.activity_main);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        initViews();
    }

    /**
     * Changes the shared resources configuration in place, so only resources loaded afterward use
     * the new locale.
     */
    public void setLanguage(Locale locale) {
        Configuration configuration = this.getResources().getConfiguration();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        configuration.locale = locale;
        this.getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Returns true as soon as any reported network is CONNECTED. It returns false when the service
     * or the list is null, or when none is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Cases that return start their own activity or show a dialog or popup. Cases that break
        // leave an intent for the single startActivity at the end. The default case returns, so a
        // null intent is never started.
        switch (view.getId()) {
            case R.id.btn_h: {
                intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("op", 2);
                startActivity(intent);
                return;
            }
            case R.id.btn_r: {
                intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("op", 1);
                startActivity(intent);
                return;
            }
            case R.id.btn_o: {
                intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("op", 3);
                startActivity(intent);
                return;
            }
            case R.id.btn_d: {
                intent = new Intent(this, FileTreeActivity.class);
                intent.putExtra("path", "0");
                break;
            }
            case R.id.btn_s: {
                intent = new Intent(this, SettingActivity.class);
                break;
            }
            case R.id.btn_b: {
                intent = new Intent(this, HelpActivity.class);
                break;
            }
            case R.id.btn_base: {
                intent = new Intent(this, TempteratureActivity.class);
                intent.putExtra("op", 4);
                intent.putExtra("sid", 10000);
                intent.putExtra("name", getResources().getString(R.string.btn_base));
                break;
            }
            case R.id.btn_e: {
                showExitDialog();
                return;
            }
            case R.id.btn_u: {
                // The update file is chosen by language: code 1 loads the Chinese file and any
                // other value the English one. The shown progress dialog is handed to
                // UpdateChecker along with the request.
                if (isNetworkAvailable()) {
                    //检查更新
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(R.string.updateCheck));
                    progressDialog.show();
                    String url;
                    UpdateChecker checker = new UpdateChecker(MainActivity.this, progressDialog);
                    //国际化处理
                    int lan = preferences.getInt("language", 1);
                    if (lan == 1) {
                        url = "http://www.examplecorp.example//uploadFile/android/UpdateFiles/IROTG/Update_zh.xml";
                    } else {
                        url = "http://www.examplecorp.example//uploadFile/android/UpdateFiles/IROTG/Update_en.xml";
                    }
                    checker.new UpdateTask().execute(url);
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.checkNet), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case R.id.btn_mail: {
                View popupView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);
                // The window is full-screen and focusable. dismissPop closes it, and the two
                // layouts forward taps to the email and message listeners.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setOutsideTouchable(true);
                //自定义
                LinearLayout emailLayout = (LinearLayout) popupView.findViewById(R.id.el);
                LinearLayout msgLayout = (LinearLayout) popupView.findViewById(R.id.ml);
                emailLayout.setOnClickListener(new MainToEmailClickListener(this));
                msgLayout.setOnClickListener(new MainToMessageClickListener(this));
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                return;
            }
            case R.id.btn_remote: {
                intent = new Intent(this, RemoteShowActivity.class);
                startActivity(intent);
                return;
            }
            case R.id.logoLogin: {
                if (!isNetworkAvailable()) {
                    Toast.makeText(this,
                            getResources().getString(R.string.checkNet), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Logging out clears isAuto and isRember, so the next launch neither auto-logs in
                // nor prefills the form. The stored loginName and loginPass are not removed.
                if (CommonUtils.isLoggedIn) {
                    //logout
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.exitlogins));
                    builder.setPositiveButton(getResources().getString(R.string.btn_e),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    CommonUtils.isLoggedIn = false;
                                    editor.putBoolean("isAuto", false);
                                    editor.putBoolean("isRember", false);
                                    editor.commit();
                                    logoLoginText.setText(getResources().getString(R.string.login));
                                    logoLoginText.setVisibility(View.VISIBLE);
                                    btnRemote.setVisibility(View.GONE);
                                }
                            });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }

                intent = new Intent(this, LoginActivity.class);
                // LoginActivity reads this "type" extra in its onCreate.
                intent.putExtra("type", 2);
                break;
            }
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Confirming finishes every registered activity; the negative button has no listener and only
     * closes the dialog.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.exit_alert));
        builder.setPositiveButton(getResources().getString(R.string.btn_e),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //结束所有的Activity
                        MyApplication.finishAll();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Must run after setContentView, because it looks up the inflated views. It also relies on
     * versionName already being set: for "1.2" the title reads " V1.2".
     */
    public void initViews() {
        progressDialog = new ProgressDialog(this);
        btnEnvironment = (Button)findViewById(R.id.btn_h);
        btnPeople = (Button)findViewById(R.id.btn_r);
        btnObjects = (Button)findViewById(R.id.btn_o);
        btnRecords = (Button)findViewById(R.id.btn_d);
        btnRemote = (Button)findViewById(R.id.btn_remote);
        settingsRadio = (RadioButton)findViewById(R.id.btn_s);
        helpRadio = (RadioButton)findViewById(R.id.btn_b);
        exitRadio = (RadioButton)findViewById(R.id.btn_e);
        updateRadio = (RadioButton)findViewById(R.id.btn_u);
        btnBase = (Button)findViewById(R.id.btn_base);
        btnMail = (Button)findViewById(R.id.btn_mail);
        logoLoginText = (TextView) findViewById(R.id.logoLogin);

        titleText = (TextView)findViewById(R.id.title);
        titleText.setText(FileNameUtils.newBuilder(" V").append(versionName).toString());

        btnEnvironment.setOnClickListener(this);
        btnPeople.setOnClickListener(this);
        btnObjects.setOnClickListener(this);
        settingsRadio.setOnClickListener(this);
        helpRadio.setOnClickListener(this);
        btnRecords.setOnClickListener(this);
        updateRadio.setOnClickListener(this);
        exitRadio.setOnClickListener(this);
        btnBase.setOnClickListener(this);
        btnMail.setOnClickListener(this);
        btnRemote.setOnClickListener(this);
        logoLoginText.setOnClickListener(this);
    }

    /**
     * Closes the popup created by the mail button case of onClick.
     */
    public void dismissPop(View view) {
        popupWindow.dismiss();
    }

    /**
     * Back asks whether to leave the whole app instead of finishing only this screen.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onResume() {
        //主界面背景
        CommonUtils.setBackgroundByPref(mainLayout, preferences,
                R.drawable.main_bg0, R.drawable.main_bg1, R.drawable.main_bg2,
                R.drawable.main_bg3);

        // Covers the return from LoginActivity. The label is not reset here when logged out,
        // because the logout handler already does that.
        if (CommonUtils.isLoggedIn) {
            logoLoginText.setText(FileNameUtils.newBuilder("(").append(CommonUtils.userName).append(")").toString());
            btnRemote.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    public void showMainWebPage(View view) {
        Intent intent = new Intent(this, WebOperateActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the dialog view in code. The firmware line falls back to "No Temp" when no "version"
     * preference exists, and the software line stays empty if the version lookup throws.
     */
    public void showVersionHint(View v) {
        LinearLayout parent = new LinearLayout(this);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("ExampleCorp");
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView website = new TextView(this);
        website.setText("www.examplecorp.example");
        TextView soft = new TextView(this);
        try {
            soft.setText("Software version：" + "IROTG" + UpdateChecker.getAppVersionName(MainActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView hard = new TextView(this);
        hard.setText(FileNameUtils.newBuilder("Firmware version：").append(preferences.getString("version", "No Temp")).toString());
        parent.addView(title);
        parent.addView(soft);
        parent.addView(hard);
        parent.addView(website);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.version));

        builder.setView(parent);
        builder.setPositiveButton(getResources().getString(R.string.help_close), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
