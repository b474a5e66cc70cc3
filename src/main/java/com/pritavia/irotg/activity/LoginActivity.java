/*
 * Shows a login form, optionally prefilled from the "set" preferences, and posts the user's
 * credentials to the login web service on a background task. loginOp chooses the credentials,
 * shows the progress dialog and starts LoginTask. The response string then leads either to
 * onLoginSuccess or to an error toast chosen by code. The checkbox listeners only stage flags in
 * the shared editor, and onLoginSuccess is the one place that commits it. onLoginSuccess also
 * publishes the credentials to the static CommonUtils fields and leaves the screen through
 * onBackPressed.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.state.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity {

    /**
     * Same "set" preference file that MainActivity uses, holding language, isAuto, isRember,
     * loginName and loginPass.
     */
    public SharedPreferences preferences;
    /**
     * When the intent carries isReLogin=true, onCreate skips prefilling the remembered
     * credentials.
     */
    public boolean isReLogin = false;

    public LinearLayout loginLayout;

    /**
     * Filled by loginOp before LoginTask starts; read by the task in the background and again by
     * onLoginSuccess.
     */
    public String loginName;
    public String loginPass;

    /**
     * One editor shared by both listeners and onLoginSuccess; staged values reach the file only
     * when onLoginSuccess calls commit.
     */
    public SharedPreferences.Editor editor;

    public EditText userNameInput;
    public EditText passwordInput;

    public ProgressDialog progressDialog;

    public CheckBox rememberCheckBox;
    public CheckBox autoLoginCheckBox;

    public ImageView logoImage;

    /**
     * Stages isRember; it also fires when onCreate calls setChecked(true) during prefill.
     */
    public CompoundButton.OnCheckedChangeListener rememberListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            editor.putBoolean("isRember", isChecked);
        }
    };

    /**
     * Staged only, so loginOp, which reads isAuto from preferences, ignores a toggle made on this
     * screen until a successful login commits it.
     */
    public CompoundButton.OnCheckedChangeListener autoLoginListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            editor.putBoolean("isAuto", isChecked);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.activities.add(this);

        Bundle extras = getIntent().getExtras();
        int type = extras.getInt("type");

        loginLayout = (LinearLayout) findViewById(R.id.login_layout);

        preferences = getSharedPreferences("set", MODE_PRIVATE);
        isReLogin = getIntent().getBooleanExtra("isReLogin", false);
        editor = preferences.edit();

        Button loginButton = (Button) findViewById(R.id.btn_r);

        progressDialog = new ProgressDialog(this);
        // Back may dismiss the dialog, but touches outside it may not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        userNameInput = (EditText) findViewById(R.id.userID);
        passwordInput = (EditText) findViewById(R.id.passID);

        rememberCheckBox = (CheckBox) findViewById(R.id.remberID);
        rememberCheckBox.setOnCheckedChangeListener(rememberListener);

        autoLoginCheckBox = (CheckBox) findViewById(R.id.autoID);
        autoLoginCheckBox.setOnCheckedChangeListener(autoLoginListener);
        logoImage = (ImageView) findViewById(R.id.login_logo);

        //国际化处理
        int lan = preferences.getInt("language", 1);
        if (lan == 1) {
            logoImage.setImageResource(R.drawable.show_zh);
        } else {
            logoImage.setImageResource(R.drawable.show_en);
        }

        if (!isReLogin) {
            boolean isRember = preferences.getBoolean("isRember", false);
            if (isRember) {
                //自动填充用户名和密码
                userNameInput.setText(preferences.getString("loginName", ""));
                passwordInput.setText(preferences.getString("loginPass", ""));
                rememberCheckBox.setChecked(true);
            }
        }
    }

    //登录请求的异步任务
    public class LoginTask extends AsyncTask {
        @Override
        public Object doInBackground(Object... params) {
            List<NameValuePair> paramsList = new ArrayList<>();
            paramsList.add(new BasicNameValuePair("ServiceUserLogin",
                    CommonUtils.encryptDes("YOUR_ENCRYPTION_KEY", "www.examplecorp.example")));
            paramsList.add(new BasicNameValuePair("UserEmail",
                    CommonUtils.encryptDes("YOUR_ENCRYPTION_KEY", loginName)));
            paramsList.add(new BasicNameValuePair("UserPwd",
                    CommonUtils.encryptDes("YOUR_ENCRYPTION_KEY", loginPass)));
            paramsList.add(new BasicNameValuePair("DateTime",
                    CommonUtils.encryptDes("YOUR_ENCRYPTION_KEY", CommonUtils.getTimestamp())));
            try {
                // The host is read from CommonUtils.serverHost each time the task runs.
                HttpPost httpPost = new HttpPost("http://" + CommonUtils.serverHost + "/WebRemoteAsmx/u/ServiceUserLogin.asmx/Login");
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

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (o != null) {
                String result = (String)o;
                if ("1".equals(result)) {
                    onLoginSuccess();
                } else {
                    progressDialog.cancel();
                    //处理返回的错误值
                    int errCode = Integer.parseInt(result);
                    String errMsg = "";
                    //错误码
                    //-1 操作异常
                    //0 登录失败
                    //1 登录成功
                    //11 用户不存在
                    //12 失效
                    //13 密码错误
                    switch (errCode) {
                        case 0: {
                            errMsg = getResources().getString(R.string.loginfail);
                            break;
                        }
                        case -1: {
                            errMsg = getResources().getString(R.string.opfail);
                            break;
                        }
                        case 12: {
                            errMsg = getResources().getString(R.string.timeout);
                            break;
                        }
                        case 11: {
                            errMsg = getResources().getString(R.string.noexsit);
                            break;
                        }
                        case 13: {
                            errMsg = getResources().getString(R.string.errpass);
                            break;
                        }
                        default: break;
                    }
                    if (!"".equals(errMsg)) {
                        Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                progressDialog.cancel();
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.netException), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The dialog is cancelled here only when CommonUtils.isLoggedIn was still false.
     */
    public final void onLoginSuccess() {
        if (!CommonUtils.isLoggedIn) {
            progressDialog.cancel();
        }
        CommonUtils.userName = loginName;
        CommonUtils.password = loginPass;
        // The name is always stored; the password is kept only when either box is checked or
        // isAuto is already stored as true. Otherwise it is removed, so an earlier saved password
        // does not remain.
        editor.putString("loginName", loginName);
        //只有记住密码或自动登录时才保存密码
        if (rememberCheckBox.isChecked() || autoLoginCheckBox.isChecked() || preferences.getBoolean("isAuto", false)) {
            editor.putString("loginPass", loginPass);
        } else {
            editor.remove("loginPass");
        }
        // Also writes any isRember/isAuto flags staged by the checkbox listeners.
        editor.commit();

        CommonUtils.isLoggedIn = true;
        // Closes this screen; MainActivity's onResume then reads isLoggedIn and userName to show
        // the user.
        onBackPressed();
    }

    public void toRegist(View v) {
        Intent regIntent = new Intent(this, RegistActivity.class);
        startActivity(regIntent);
    }

    public void loginOp(View v) {
        // With isAuto stored as true, the typed fields are ignored and the saved pair is sent. If
        // either value is empty, nothing happens and no message is shown.
        if (preferences.getBoolean("isAuto", false)) {
            loginName = preferences.getString("loginName", "");
            loginPass = preferences.getString("loginPass", "");
        } else {
            loginName = userNameInput.getText().toString().trim();
            loginPass = passwordInput.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPass)) {
            progressDialog.setMessage(getResources().getString(R.string.logining));
            progressDialog.show();
            (new LoginTask()).execute();
        }
    }

    public void toExit(View v) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        //主界面背景
        CommonUtils.setBackgroundByPref(loginLayout, preferences,
                R.drawable.main_bg0, R.drawable.main_bg1, R.drawable.main_bg2,
                R.drawable.main_bg3);

        // onResume runs after onCreate, so a non-empty CommonUtils.savedUser/savedPassword pair
        // overrides the remembered values prefilled there.
        if (!TextUtils.isEmpty(CommonUtils.savedUser) && !TextUtils.isEmpty(CommonUtils.savedPassword)) {
            userNameInput.setText(CommonUtils.savedUser);
            passwordInput.setText(CommonUtils.savedPassword);
        }
        super.onResume();
    }

    public void showMainWebPage(View view) {
        Intent intent = new Intent(this, WebOperateActivity.class);
        startActivity(intent);
    }
}
