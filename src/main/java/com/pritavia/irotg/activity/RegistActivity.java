/*
 * Registration form: registUser checks the inputs locally and, only if every check passes, shows a
 * blocking progress dialog and starts RegisterTask. The task encrypts each field with
 * CommonUtils.encryptDes and posts them URL-encoded to the registration service on
 * CommonUtils.serverHost. onPostExecute then maps the reply text to a toast. On success, the
 * account and password are copied into the shared CommonUtils fields, the user moves to
 * AddInfoActivity with the hint text, and this screen finishes.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.state.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RegistActivity extends Activity{

    public SharedPreferences prefs;
    public EditText userEdit;
    public EditText passEdit;
    public EditText repassEdit;
    public EditText nameEdit;
    public EditText companyEdit ;
    public EditText tishiEdit;
    public EditText phoneEdit;

    public String email;
    public String password;
    public String repassword;
    public String userName;
    public String phone;
    public String company;

    public String tishi;

    /**
     * Account names must be 5 to 16 letters, digits or underscores: "ab_12" passes, while "abcd"
     * and "ab-12" fail.
     */
    public String userPattern = "^[a-zA-Z0-9_]{5,16}$";
    /**
     * Exactly eleven digits, with no separators or leading plus.
     */
    public String phonePattern = "^[0-9]{11}$";
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        MyApplication.activities.add(this);
        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.regist_layout);
        prefs = getSharedPreferences("set",Context.MODE_PRIVATE);
        prefs.edit();
        userEdit=(EditText)findViewById(R.id.registUser);
        passEdit=(EditText)findViewById(R.id.registPass);
        repassEdit=(EditText)findViewById(R.id.registRePass);
        nameEdit=(EditText)findViewById(R.id.registName);
        phoneEdit=(EditText)findViewById(R.id.registPhone);
        companyEdit=(EditText)findViewById(R.id.registCompany);
        tishiEdit=(EditText)findViewById(R.id.registTishi);

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    public void pressBack(View view){
        RegistActivity.this.onBackPressed();
    }
    /**
     * Checks run in a fixed order, and the first failure decides the toast: a missing required
     * field, the account pattern, the password length, the password match, then the phone pattern.
     * The hint field is read but not required.
     */
    public void registUser(View view){
        Pattern pNum=Pattern.compile(userPattern);
        Pattern pPhone=Pattern.compile(phonePattern);
        email=this.userEdit.getText().toString();
        password=this.passEdit.getText().toString();
        repassword=this.repassEdit.getText().toString();
        userName=nameEdit.getText().toString();
        phone=this.phoneEdit.getText().toString();
        company=this.companyEdit.getText().toString();
        tishi=this.tishiEdit.getText().toString();
        if(!"".equals(email)&!"".equals(password)&!"".equals(repassword)&!"".equals(userName)&!"".equals(phone)&!"".equals(company)){
            Matcher m=pNum.matcher(email);
            Matcher m2=pPhone.matcher(phone);
            if(m.matches()){
                // Needs at least six characters: "abcde" is rejected and "abcdef" is accepted.
                if(password.length()>5){
                    if(repassword.equals(password)){
                        if(m2.matches()){
                            progressDialog=new ProgressDialog(this);
                            // Not cancelable, so the form cannot be sent again while a request is
                            // pending; onPostExecute dismisses it on every outcome.
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            progressDialog.setMessage(getResources().getString(R.string.registing));
                            new RegisterTask().execute();
                        }else{
                            showToast(getResources().getString(R.string.errphone));
                        }
                    }else{
                        showToast(getResources().getString(R.string.repass));
                    }
                }else{
                    showToast(getResources().getString(R.string.passlength));
                }
            }else{
                showToast(getResources().getString(R.string.userrule));
            }
        }else{
            showToast(getResources().getString(R.string.notnull));
        }
    }
    public class RegisterTask extends AsyncTask<Object,Object,Object>{
        @Override
        public Object doInBackground(Object... params) {
            List<NameValuePair> pairs=new ArrayList<NameValuePair>();
            // Every value, including a fixed service identifier and a timestamp, goes through
            // encryptDes with the same key argument before being form-encoded.
            NameValuePair loginpair=new BasicNameValuePair("ServiceUserLogin",CommonUtils.encryptDes("YOUR_KEY", "www.sensor-vendor.example"));
            pairs.add(loginpair);
            NameValuePair userPair=new BasicNameValuePair("UserEmail",CommonUtils.encryptDes("YOUR_KEY", email));
            pairs.add(userPair);
            NameValuePair passPair=new BasicNameValuePair("UserPwd",CommonUtils.encryptDes("YOUR_KEY", password));
            pairs.add(passPair);
            NameValuePair namePair=new BasicNameValuePair("Name",CommonUtils.encryptDes("YOUR_KEY", userName));
            pairs.add(namePair);
            NameValuePair phonePair=new BasicNameValuePair("Phone",CommonUtils.encryptDes("YOUR_KEY", phone));
            pairs.add(phonePair);
            NameValuePair companyPair=new BasicNameValuePair("CompanyName",CommonUtils.encryptDes("YOUR_KEY", company));
            pairs.add(companyPair);
            NameValuePair dateTimePair=new BasicNameValuePair("DateTime",CommonUtils.encryptDes("YOUR_KEY", CommonUtils.getTimestamp()));
            pairs.add(dateTimePair);
            try {
                HttpPost request=new HttpPost("http://" + CommonUtils.serverHost + "/WebRemoteAsmx/u/ServiceUserLogin.asmx/Registered");
                request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                HttpClient client=new DefaultHttpClient();
                HttpResponse response=client.execute(request);
                // Only an HTTP 200 body is returned; any other status or an exception yields null,
                // which onPostExecute reports with the registout message.
                if(response.getStatusLine().getStatusCode()==200){
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if(result!=null){
                String msg=(String)result;
                if("1".equals(msg)){
                    showToast(getResources().getString(R.string.registsucc));
                    // The new account goes into both the saved and the active credential pairs in
                    // CommonUtils.
                    CommonUtils.savedUser=email;
                    CommonUtils.savedPassword=password;
                    CommonUtils.userName=email;
                    CommonUtils.password=password;
                    Intent intent=new Intent(RegistActivity.this,AddInfoActivity.class);
                    intent.putExtra("op", 1);
                    // The hint text is passed on even when it was left empty.
                    intent.putExtra("tishi", tishi);
                    startActivity(intent);
                    RegistActivity.this.finish();
                }else if("11".equals(msg)){
                    showToast(getResources().getString(R.string.registrept));
                }else if("-1".equals(msg)){
                    showToast(getResources().getString(R.string.registinfo));
                }else if("0".equals(msg)){
                    showToast(getResources().getString(R.string.registfail));
                }
            }else{
                showToast(getResources().getString(R.string.registout));
            }
        }
    }

    public final void showToast(String message){
        Toast.makeText(RegistActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The help content is a bare TextView set as the dialog view; the button only dismisses it.
     */
    public void showHelpInfo(View view){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        TextView contentText=new TextView(this);
        contentText.setText(getResources().getString(R.string.help_set));
        builder.setView(contentText);
        builder.setPositiveButton(getResources().getString(R.string.help_login),null);
        builder.create().show();
    }

    public void toWebPage(View view){
        Intent webIntent=new Intent(this,WebOperateActivity.class);
        // op is passed as the String "2" rather than an int, and name as an empty string, so a
        // reader of op must fetch a String extra.
        webIntent.putExtra("op", "2");
        webIntent.putExtra("name", "");
        startActivity(webIntent);
    }
}
