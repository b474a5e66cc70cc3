/*
 * Edits and stores the email alert settings kept in the "set" SharedPreferences. onCreate builds a
 * three-page ViewPager and refills it from stored values. The pages are an on/off switch, the
 * receivers with interval and alert type, and the sender account. Tab clicks and page swipes keep
 * exactly one tab highlighted. setEmailInfo validates the form, writes the values with one commit
 * and copies the enabled flag, interval and type into CommonUtils statics, while cancelEmailInfo
 * only clears the enabled flag. isOpen is shared state: the switch's listener updates it and both
 * save paths read it.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.settings.listeners.EmailAlertModeListener;
import app.adapter.ViewPagerListAdapter;
import app.state.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmailActivity extends Activity implements View.OnClickListener {
	// 接受者地址
	public EditText receiverOne;
	public EditText receiverThree;
	public EditText receiverTwo;
	public EditText sendTime;
	// 发送者邮箱用户等信息
	public EditText emailUser;
	public EditText emailPassword;
	public EditText emailServer;
	public EditText emailPort;

	/**
	 * sp and spEditor are opened once in onCreate, and both save paths reuse the same editor.
	 * Nothing put into it reaches the stored file until its commit.
	 */
	public SharedPreferences sp;
	public boolean isOpen;
	public SharedPreferences.Editor spEditor;
	public int sendInterval;
	public String firstReceiver;
	public RadioGroup openGroup;
	public RadioGroup typeGroup;
	/**
	 * Alert type written under "etype" on save. When loaded, 0 checks the baojing button and any
	 * other value checks the lianxu button.
	 */
	public int emailType;

	public ViewPager vp;
	public TextView openTab;
	public TextView sendTab;
	public TextView receiveTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		MyApplication.activities.add(this);
		sp = getSharedPreferences("set", MODE_PRIVATE);
		spEditor = sp.edit();
		LinearLayout emailLayout = (LinearLayout) findViewById(R.id.email_layout);
		sendTab = (TextView) findViewById(R.id.viewSend);
		openTab = (TextView) findViewById(R.id.viewOp);
		receiveTab = (TextView) findViewById(R.id.viewRecive);
		sendTab.setOnClickListener(this);
		openTab.setOnClickListener(this);
		receiveTab.setOnClickListener(this);

		vp = (ViewPager) findViewById(R.id.emailVp);

		List<View> listViews = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();
		// Pages are added in the order open, receive, send, so indices 0, 1 and 2 are what onClick
		// and onPageSelected map the tabs to.
		View openView = inflater.inflate(R.layout.evp_op, null);
		openGroup = (RadioGroup) openView.findViewById(R.id.rg);
		// The listener is attached before onCreate calls openGroup.check, so that check also sets
		// isOpen to match the stored state.
		openGroup.setOnCheckedChangeListener(openCheckListener);
		View reciveView = inflater.inflate(R.layout.evp_recive, null);
		typeGroup = (RadioGroup) reciveView.findViewById(R.id.typeGroup);
		typeGroup.setOnCheckedChangeListener(new EmailAlertModeListener(this));
		receiverOne = (EditText) reciveView.findViewById(R.id.reciver);
		receiverTwo = (EditText) reciveView.findViewById(R.id.reciver2);
		receiverThree = (EditText) reciveView.findViewById(R.id.reciver3);
		sendTime = (EditText) reciveView.findViewById(R.id.send_time);
		View sendView = inflater.inflate(R.layout.evp_send, null);
		emailUser = (EditText) sendView.findViewById(R.id.sendEmail);
		emailPassword = (EditText) sendView.findViewById(R.id.sendPassword);
		emailServer = (EditText) sendView.findViewById(R.id.sendSMTp);
		emailPort = (EditText) sendView.findViewById(R.id.sendPort);

		listViews.add(openView);
		listViews.add(reciveView);
		listViews.add(sendView);

		ViewPagerListAdapter vpla = new ViewPagerListAdapter(listViews);
		vp.setAdapter(vpla);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Highlights the tab of the selected page
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					openTab.setBackgroundColor(Color.WHITE);
					sendTab.setBackgroundColor(Color.TRANSPARENT);
					receiveTab.setBackgroundColor(Color.TRANSPARENT);
					break;
				case 1:
					sendTab.setBackgroundColor(Color.TRANSPARENT);
					receiveTab.setBackgroundColor(Color.WHITE);
					openTab.setBackgroundColor(Color.TRANSPARENT);
					break;
				case 2:
					openTab.setBackgroundColor(Color.TRANSPARENT);
					sendTab.setBackgroundColor(Color.WHITE);
					receiveTab.setBackgroundColor(Color.TRANSPARENT);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The stored flag decides the first page. When enabled, moving to page 1 fires
		// onPageSelected, which highlights the receive tab. When disabled, setCurrentItem(0)
		// changes nothing and fires no callback, so the open tab is highlighted directly.
		isOpen = sp.getBoolean("isOpen", false);
		if (isOpen) {
			vp.setCurrentItem(1);
			openGroup.check(R.id.opOpen);
			sendTime.setText(sp.getInt("stime", 0) + "");
			String[] receivers = sp.getString("recAdd", "").split(",");
			for (int i = 0; i < receivers.length; i++) {
				switch (i) {
				case 0:
					receiverOne.setText(receivers[i]);
					break;
				case 1:
					receiverTwo.setText(receivers[i]);
					break;
				case 2:
					receiverThree.setText(receivers[i]);
					break;
				}
			}
			emailType = sp.getInt("etype", 0);
			if (emailType == 0) {
				typeGroup.check(R.id.baojing);
			} else {
				typeGroup.check(R.id.lianxu);
			}
		} else {
			openGroup.check(R.id.opClose);
			vp.setCurrentItem(0);
			openTab.setBackgroundColor(Color.WHITE);
		}
		// Sender fields are refilled only when the last enabled save had all four of them
		// non-empty, as recorded in "isEmail".
		if (sp.getBoolean("isEmail", false)) {
			emailUser.setText(sp.getString("EmailUser", ""));
			emailPassword.setText(sp.getString("EmailPass", ""));
			emailServer.setText(sp.getString("EmailServe", ""));
			emailPort.setText(sp.getString("EmailPort", ""));
		}
	}

	@Override
	public void onDestroy() {
		MyApplication.activities.remove(this);
		super.onDestroy();
	}

	/**
	 * isOpen is true only while the opOpen button is checked. It is read when saving, not stored
	 * here.
	 */
	public RadioGroup.OnCheckedChangeListener openCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			isOpen = checkedId == R.id.opOpen;
		}
	};

	/**
	 * Save handler. When enabled, the checks run in order: at least one receiver, every filled
	 * address matches the pattern, then an interval of 1 to 60. The first failure shows a toast and
	 * returns before anything is written.
	 */
	public void setEmailInfo(View view) {
		Resources res = this.getResources();
		// firstReceiver is kept in a field; the other form values are locals read fresh on each
		// save.
		firstReceiver = receiverOne.getText().toString();
		String secondReceiver = receiverTwo.getText().toString();
		String thirdReceiver = receiverThree.getText().toString();
		String sendTimes = sendTime.getText().toString();
		// 解析发送者邮箱地址等
		String emailAdress = emailUser.getText().toString();
		String emailPsw = emailPassword.getText().toString();
		String esmtp = emailServer.getText().toString();
		String eport = emailPort.getText().toString();

		if (isOpen) {
			if ((TextUtils.isEmpty(firstReceiver) && TextUtils
					.isEmpty(secondReceiver)) && TextUtils.isEmpty(thirdReceiver)) {
				Toast.makeText(this, res.getString(R.string.email_reciver_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String recivers = firstReceiver + "," + secondReceiver + ","
					+ thirdReceiver;
			Pattern pattern = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

			// An empty field is skipped; every filled one must match.
			boolean allMatches = true;
			for (String adr : recivers.split(",")) {
				if (adr.isEmpty() || pattern.matcher(adr).matches()) {
				} else {
					allMatches = false;
					break;
				}
			}
			if (!allMatches) {
				Toast.makeText(this, res.getString(R.string.email_reciver_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(sendTimes)) {
				Toast.makeText(this, res.getString(R.string.email_time_null),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Input longer than two characters is forced to 0 so that it fails the range
				// check. For example, "120" becomes 0 and is rejected, while "45" parses to 45 and
				// passes.
				sendInterval = sendTimes.length() > 2 ? 0 : Integer.parseInt(sendTimes);
				// Accepted range is 1 to 60 inclusive; 0, 61 and longer numbers are rejected.
				if (sendInterval <= 0 || sendInterval > 60) {
					Toast.makeText(this, res.getString(R.string.email_time),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The success toast appears once validation has passed, before the values are
			// committed. The receiver string keeps its empty slots so each address returns to the
			// same field on reload. The CommonUtils statics are set in memory to the same values
			// that are stored.
			Toast.makeText(this, res.getString(R.string.set_success), Toast.LENGTH_SHORT).show();
			spEditor.putInt("stime", sendInterval);
			spEditor.putString("recAdd", firstReceiver + ","
					+ secondReceiver + "," + thirdReceiver);
			spEditor.putBoolean("isOpen", isOpen);
			spEditor.putString("EmailUser", emailAdress);
			spEditor.putString("EmailPass", emailPsw);
			spEditor.putString("EmailServe", esmtp);
			spEditor.putString("EmailPort", eport);
			spEditor.putInt("etype", emailType);
			CommonUtils.emailType = emailType;
			CommonUtils.emailInterval = sendInterval;
			CommonUtils.emailEnabled = isOpen;
			// "isEmail" becomes true only when address, password, server and port are all
			// non-empty. onCreate uses it to decide whether to refill the sender page.
			if (!TextUtils.isEmpty(emailAdress) && !TextUtils.isEmpty(emailPsw)
					&& !TextUtils.isEmpty(esmtp) && !TextUtils.isEmpty(eport)) {
				spEditor.putBoolean("isEmail", true);
			} else {
				spEditor.putBoolean("isEmail", false);
			}
		} else {
			// With alerts switched off, only the enabled flag is written and none of the form is
			// validated. Receivers, interval, type and sender values stored earlier stay
			// untouched.
			spEditor.putBoolean("isOpen", isOpen);
			CommonUtils.emailEnabled = isOpen;
			
		}
		// commit writes synchronously before the screen is left, so the next onCreate reads the
		// new values.
		spEditor.commit();
		this.onBackPressed();
	}

	/**
	 * Asks for confirmation, then stores isOpen as false, stops the alerts and leaves. Other
	 * stored email values stay as they are.
	 */
	public void cancelEmailInfo(View view) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage(this.getResources().getString(
				R.string.cancel_warn));
		dialogBuilder.setPositiveButton(this.getResources().getString(
				R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is committed before leaving the screen. The negative button has a null
				// listener, so it only closes the dialog.
				spEditor.putBoolean("isOpen", false);
				spEditor.commit();
				CommonUtils.emailEnabled = false;
				EmailActivity.this.onBackPressed();
			}
		});
		dialogBuilder.setNegativeButton(this.getResources().getString(
				R.string.cancel), null);
		dialogBuilder.create().show();
	}

	public void exitActivity(View view) {
		this.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Each tab shows its page and highlights itself. The tab order differs from page order:
		// receive is page 1 and send is page 2.
		switch (v.getId()) {
		case R.id.viewOp:
			openTab.setBackgroundColor(Color.WHITE);
			sendTab.setBackgroundColor(Color.TRANSPARENT);
			receiveTab.setBackgroundColor(Color.TRANSPARENT);
			vp.setCurrentItem(0);
			break;
		case R.id.viewSend:
			openTab.setBackgroundColor(Color.TRANSPARENT);
			sendTab.setBackgroundColor(Color.WHITE);
			receiveTab.setBackgroundColor(Color.TRANSPARENT);
			vp.setCurrentItem(2);
			break;
		case R.id.viewRecive:
			sendTab.setBackgroundColor(Color.TRANSPARENT);
			receiveTab.setBackgroundColor(Color.WHITE);
			openTab.setBackgroundColor(Color.TRANSPARENT);
			vp.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void showHelpInfo(View v) {
		// Shows the email help text with a close button that only dismisses the dialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(this.getResources().getString(R.string.help_info));
		dialogBuilder.setMessage(this.getResources().getString(
				R.string.help_email));
		dialogBuilder.setPositiveButton(this.getResources().getString(
				R.string.help_close), null);
		dialogBuilder.create().show();
	}
}
