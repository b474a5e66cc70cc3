/*
 * Edits the SMS alert settings kept in the "set" preferences: whether alerts are on, up to three
 * receiver numbers, a time value, a delay-or-immediate type and a prompt flag. onCreate loads the
 * stored values into the form and then attaches radio listeners, which only update the fields
 * phoneMode, mtype and tishiMode. Nothing is written until setMessageInfo or the confirm button of
 * cancelMessage commits the editor. Both of those save paths also copy phoneMode into the shared
 * CommonUtils state, and setMessageInfo copies mtype as well.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.state.CommonUtils;

public class MessageActivity extends Activity{
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public EditText receiverPhone1;
    public EditText receiverPhone2;
    public EditText receiverPhone3;
    public EditText receiverTime;

    public RadioGroup tishiGroup;
    public RadioGroup msgGroup;
    public RadioGroup mgGroup;

    /**
     * Mirrors the on/off radio and decides which branch setMessageInfo takes; it starts from the
     * stored isPhone flag.
     */
    public boolean phoneMode;

    public boolean tishiMode;

    /**
     * 0 selects the delay radio and 1 the immediate one; any other stored value also shows the
     * immediate radio.
     */
    public int mtype;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Added here and removed in onDestroy, so the shared activity list holds this instance
        // only while it is alive.
        MyApplication.activities.add(this);
        prefs = getSharedPreferences("set",Context.MODE_PRIVATE);
        editor = prefs.edit();
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.message_layout);
        LinearLayout msgll=(LinearLayout)findViewById(R.id.msgLin);
        receiverPhone1=(EditText)findViewById(R.id.reciver_phone);
        receiverPhone2=(EditText)findViewById(R.id.reciver_phone2);
        receiverPhone3=(EditText)findViewById(R.id.reciver_phone3);
        receiverTime=(EditText)findViewById(R.id.reciver_time);

        Button btconnect=(Button)findViewById(R.id.og_msn);
        Button btcequipment=(Button)findViewById(R.id.close_msn);

        msgGroup=(RadioGroup)findViewById(R.id.msgGroup);
        mgGroup=(RadioGroup)findViewById(R.id.mg);
        tishiGroup=(RadioGroup)findViewById(R.id.tishiGroup);

        phoneMode=prefs.getBoolean("isPhone", false);

        tishiMode=prefs.getBoolean("isTishi", false);
        // The check calls below run before any listener is attached further down, so restoring the
        // saved state does not fire them; only later user taps do.
        if(phoneMode){
            setInputsEnabled(true);
            mgGroup.check(R.id.msgOpen);

            // Stored numbers are comma-joined. For example "111,,333" splits into three entries,
            // filling the first and third fields and clearing the second, while entries past the
            // third are ignored. With nothing stored, the split yields one empty entry.
            String phones=prefs.getString("reciverPhone", "");
            String[] phs=phones.split(",");
            for(int i=0;i<phs.length;i++){
                switch (i) {
                    case 0:
                        receiverPhone1.setText(phs[i]);
                        break;
                    case 1:
                        receiverPhone2.setText(phs[i]);
                        break;
                    case 2:
                        receiverPhone3.setText(phs[i]);
                        break;
                    default:
                        break;
                }
            }
            // Shows 0 when no time has been saved yet.
            receiverTime.setText(prefs.getInt("msnTime", 0)+"");
            mtype=prefs.getInt("mtype", 0);
            if(mtype==0){
                msgGroup.check(R.id.delay);
            }else{
                msgGroup.check(R.id.imedialy);
            }
            if(tishiMode){
                tishiGroup.check(R.id.tishiRadio1);
            }else{
                tishiGroup.check(R.id.tishiRadio2);
            }
        }else{
            setInputsEnabled(false);
            mgGroup.check(R.id.msgClose);
        }

        // Turning alerts on or off flips phoneMode and the same controls that setInputsEnabled
        // touches; only phoneMode is kept, to be saved later by setMessageInfo.
        mgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group,int checkedId) {
                switch (checkedId) {
                    case R.id.msgClose:
                        phoneMode=false;
                        receiverPhone1.setEnabled(false);
                        receiverTime.setEnabled(false);
                        msgGroup.setClickable(false);
                        break;
                    case R.id.msgOpen:
                        phoneMode=true;
                        receiverPhone1.setEnabled(true);
                        receiverTime.setEnabled(true);
                        msgGroup.setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        });
        // Records the type as 0 for delay and 1 for immediate; it is persisted only when
        // setMessageInfo saves.
        msgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.delay:
                        mtype=0;
                        break;
                    case R.id.imedialy:
                        mtype=1;
                        break;
                    default:
                        break;
                }
            }
        });
        // tishiMode is written to isTishi only on the alerts-on save path of setMessageInfo.
        tishiGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tishiRadio1:
                        tishiMode=true;
                        break;
                    case R.id.tishiRadio2:
                        tishiMode=false;
                        break;
                    default:
                        break;
                }
            }
        });

    }
    @Override
    public void onDestroy(){
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    /**
     * Enables or disables the first number field, the time field and the type group's clickability
     * together; onCreate calls it once to match the stored on/off state.
     */
    public final void setInputsEnabled(boolean enabled){
        receiverPhone1.setEnabled(enabled);
        receiverTime.setEnabled(enabled);
        msgGroup.setClickable(enabled);
    }

    /**
     * Asks for confirmation. Only the positive button writes isPhone as false, clears
     * CommonUtils.phoneMode and then leaves; the negative button has a null listener, so it just
     * closes the dialog.
     */
    public void cancelMessage(View view){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.phone_cancel));
        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("isPhone", false);
                editor.commit();
                CommonUtils.phoneMode=false;
                MessageActivity.this.onBackPressed();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Leaves without saving, so any changes since the last save are dropped.
     */
    public void exitActivity(View view){
        MessageActivity.this.onBackPressed();
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Reads all four fields. With alerts on, it saves only when at least one number and a time are
     * present and the time is in range, and shows a toast for the first rule that fails. With
     * alerts off, it saves without any checks.
     */
    public void setMessageInfo(View view){
        String account1=receiverPhone1.getText().toString();
        String account2=receiverPhone2.getText().toString();
        String account3=receiverPhone3.getText().toString();
        String time=receiverTime.getText().toString();
        if(phoneMode){
            if(TextUtils.isEmpty(account1)&TextUtils.isEmpty(account2)&TextUtils.isEmpty(account3)){
                Toast.makeText(this, getResources().getString(R.string.phone_null), Toast.LENGTH_SHORT).show();
            }
            else if(TextUtils.isEmpty(time)){
                Toast.makeText(this, getResources().getString(R.string.email_time_null), Toast.LENGTH_SHORT).show();
            }else{
                // Input longer than two characters is forced to 0 so that it fails the range
                // check: "3" gives 3 and is accepted, "10" gives 10 and is rejected, and "123"
                // becomes 0 and is rejected.
                int t=time.length()>2?0:Integer.parseInt(time);
                if(t<1||t>5){
                    Toast.makeText(this, getResources().getString(R.string.email_time), Toast.LENGTH_SHORT).show();
                }else{
                    // Empty fields keep their slots; for example, only a first number of 555 gives
                    // "555,,", so positions line up with the three fields on reload.
                    editor.putString("reciverPhone", account1+","+account2+","+account3);

                    editor.putInt("msnTime", t);
                    editor.putBoolean("isTishi",tishiMode);
                    editor.putInt("mtype", mtype);
                    // CommonUtils.mtype changes at once, while the editor values persist only at
                    // the commit below.
                    CommonUtils.mtype=mtype;
                    this.onBackPressed();
                    CommonUtils.phoneMode=phoneMode;
                    editor.putBoolean("isPhone",phoneMode);
                    editor.commit();
                }
            }
        }else{
            // This branch skips all validation and stores a zero time together with the current
            // field texts and type.
            editor.putBoolean("isPhone",phoneMode);
            editor.putString("reciverPhone", account1+"$"+account2+"$"+account3);
            editor.putInt("msnTime", 0);
            editor.putInt("mtype", mtype);
            editor.commit();
            CommonUtils.phoneMode=phoneMode;
            this.onBackPressed();
        }
    }

    /**
     * Help dialog whose single button only dismisses it.
     */
    public void showMessageHelp(View view){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.help_info));
        builder.setMessage(getResources().getString(R.string.help_message));
        builder.setPositiveButton(getResources().getString(R.string.help_close),null);
        builder.create().show();
    }
}
