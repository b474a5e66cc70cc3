/*
 * Builds and runs the settings screen of a temperature-measuring app. buildSettingItems turns the
 * "set" SharedPreferences and the static CommonUtils state into 18 list rows, shown through a
 * SimpleAdapter, and onItemClick maps row positions to dialogs, popups or other activities. Dialog
 * handlers write chosen values back to prefs and CommonUtils, send text commands to the device on
 * short-lived threads through TempteratureActivity.sendCommand, and then rebuild the rows or call
 * restartApp. The case numbers in onItemClick must stay in step with the order in which
 * buildSettingItems adds rows. Changing the temperature unit commits the new unit first and then
 * rewrites the stored record files in TempFileConverter before restarting.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import support.text.FileNameUtils;
import app.dialog.CustomDialog;
import app.settings.listeners.DismissPopupListener;
import app.settings.listeners.SoundSettingActivity;
import app.settings.listeners.SettingRowCountDialogListener;
import app.settings.listeners.SettingRowCountCancelListener;
import app.settings.listeners.SettingVolumeDialogListener;
import app.settings.listeners.SettingVolumeCancelListener;
import app.settings.listeners.SettingBroadcastDialogListener;
import app.settings.listeners.CancelDialogListener;
import app.settings.listeners.VoiceToggleListener;
import app.settings.listeners.SettingOrientationListener;
import app.settings.listeners.VoiceCancelListener;
import app.settings.listeners.IntervalInputListener;
import app.settings.listeners.CloseDialogListener;
import app.settings.listeners.AlarmSetListener;
import app.settings.listeners.AlarmCancelListener;
import app.state.CommonUtils;
import app.state.UpdateChecker;
import app.state.DeviceLink;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered in onCreate as the list's item-click listener, so onItemClick receives taps on every
 * settings row.
 */
public class SettingActivity extends Activity implements AdapterView.OnItemClickListener{
	// =============================================================================================
	public List<Map<String, Object>> settingItems = new ArrayList<Map<String, Object>>();
	public ListView settingList; 						//设置列表
	/**
	 * prefs is the "set" preference file and prefEditor is its single editor, both created once in
	 * onCreate; every write in this class goes through this editor followed by commit.
	 */
	public SharedPreferences.Editor prefEditor=null;
	public SharedPreferences prefs=null;
	public SimpleAdapter settingAdapter=null;
	// =============================================================================================
	public Dialog languageDialog; 						//语言选择对话框
	public Calendar calendar=null;
	// =============================================================================================
	public Dialog menuDialog;
    public CustomDialog.Builder pickerBuilder;
    public LinearLayout contentLayout;					//主界面布局
    public LinearLayout blackLayout;
    public OrientationEventListener orientationListener;
    /**
     * Counts how often the landscape hiding in onCreate has run; the check against 0 limits it to
     * once per instance.
     */
    public int rotationHandled = 0;
    public Handler handler = new Handler();
    // =============================================================================================
    public ProgressDialog progressDialog; 				//进度对话框
    /**
     * Request code passed by openUnknownSourcesSettings and matched again in onActivityResult; the
     * two uses must keep the same value.
     */
    public int installRequestCode = 456;
    // =============================================================================================
    public InputFilter oneDecimalFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			//输入为“”
			if(dest.length() == 0 && source.equals(".")) {
				return "0.";
			}
			//处理第一个点的输入 如果第一次输入的是“.”转化为“0.”
			if(start == 0&& source.equals(".") && dstart == 0 && dend == 0) {
				Log.e("", "source=" );
				return "0.";
			}
			//处理 如果是“0”大于0的数字不合法处理
			String str = dest.toString();
			// When the field holds just "0" and one character is typed after it, the typed
			// character is returned as it is, so the insertion goes through without the checks
			// below.
			if(start==0 && end ==1 && str.equals("0") && dstart ==1 && dend==1) {
				return "" + source;
			}
			
			//控制只能输入小数点后一位
			String[] s = dest.toString().split("\\.");
			if(s.length >1 ) {
				String zhengshu = s[0];
				String xiaoshu = s[1];
				//小数点只有一位
				if(xiaoshu.length() == 1) {
					// Trace for dest "12.3" (length 4): typing at dstart 4 or 3 gives 0 or 1,
					// below 2, so it is rejected; typing at dstart 2, in front of the point, gives
					// 2 and is accepted.
					if(dest.length() -dstart <2) {
						return "";
					}
				}
				// With no digits before the point, what is typed in front of it becomes the whole part
				if(zhengshu.length() == 0) {
					return null;
				}
			}
			return null;
		}
	};
    /**
     * Same rules as oneDecimalFilter but allows two fractional digits; used only for the custom
     * emissivity field in setEmissivy.
     */
    public InputFilter twoDecimalFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			//输入为“”
			if(dest.length() == 0 && source.equals(".")) {
				return "0.";
			}
			//处理第一个点的输入 如果第一次输入的是“.”转化为“0.”
			if(start == 0&& source.equals(".") && dstart == 0 && dend == 0) {
				Log.e("", "source=" );
				return "0.";
			}
			//处理 如果是“0”大于0的数字不合法处理
			String str = dest.toString();
			if(start==0 && end ==1 && str.equals("0") && dstart ==1 && dend==1) {
				return "" + source;
			}
			
			//控制只能输入小数点后两位
			String[] s = dest.toString().split("\\.");
			if(s.length >1 ) {
				String zhengshu = s[0];
				String xiaoshu =  s[1];
				//小数点已有两位
				if(xiaoshu.length() == 2) {
					// Trace for dest "0.95" (length 4): dstart 4, 3 or 2 gives 0, 1 or 2, all
					// below 3, so another fractional digit is refused; dstart 1, in front of the
					// point, gives 3 and is accepted.
					if(dest.length() -dstart <3) {
						return "";
					}
				}
				// With no digits before the point, what is typed in front of it becomes the whole part
				if(zhengshu.length() == 0) {
					return null;
				}
			}
			return null;
		}
	}; 
	public CustomDialog.Builder languageBuilder;
	//=============================================================================================
	public double[] essValues;
	public String[] essLabels;
	public TextView spinnerTextView;
	/**
	 * Written by SpinnerSelectListener and read when the list choice is saved in setEmissivy; it
	 * stays 0 until the spinner reports a selection.
	 */
	public int selectedEssIndex = 0;
    
    /**
     * Created during construction on the UI thread, so the message with what = 1 that InfoLoader
     * sends from its background thread is delivered here on the main looper.
     */
    public Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			switch(message.what) {// case 1: 获取已安装软件名称完毕
			}
		}
	};
	/**
	 * Filled by InfoLoader on a background thread; each entry of packageList goes into exactly one
	 * of userPackages and systemPackages.
	 */
	public List<PackageInfo> packageList;
	public List<PackageInfo> userPackages;
	public List<PackageInfo> systemPackages;
	/**
	 * Pattern chosen by changeToAuto (2) or changeToManual (1); it is written to "pattn" only when
	 * the user confirms in showPatternDialog.
	 */
	public int pendingPattern = 1;
	/**
	 * Unit chosen by changeToC (1) or changeToF (2); showUnitDialog's confirm button commits it to
	 * "dw".
	 */
	public int unitIndex;

	/**
	 * Sets up the screen in order: an optional hidden start in landscape, the locale from
	 * CommonUtils.systemLanguage, the rows from prefs, the emissivity tables, and finally a reveal
	 * delayed by 900 ms.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// ---------------------------------------------------------------------------------------------------
		contentLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		blackLayout = (LinearLayout) this.findViewById(R.id.black_linear);

		// Enabled here and disabled in onDestroy; the two calls are paired over the activity's
		// lifetime.
		orientationListener=new SettingOrientationListener(this,this);
		orientationListener.enable();
		// 横竖屏切换的时候获取传过来的横竖屏状态
		Bundle extra = this.getIntent().getExtras();
		if (extra != null) {
            // 如果是横屏状态，先隐藏主界面
            if (extra.getInt("rotation") == 1 && rotationHandled == 0) {
            	contentLayout.setVisibility(View.GONE);
    			blackLayout.setVisibility(View.VISIBLE);
            	rotationHandled ++;
            }
		}
		// Runs InfoLoader on its own thread so that reading the installed package list does not
		// hold up onCreate.
		new Thread(new InfoLoader()).start(); 				// 获取已安装的应用信息

		// Added to the shared activity list here and removed in onDestroy.
		MyApplication.activities.add(this);
		GridView set_menu2 = (GridView) findViewById(R.id.set_grid);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/**
		 * 时间处理
		 */
		calendar=Calendar.getInstance();
		
		prefs = getSharedPreferences("set", Context.MODE_PRIVATE);
		prefEditor = prefs.edit();
		// The stored "language" is overwritten from CommonUtils.systemLanguage on every creation
		// and then read straight back. A systemLanguage of 1 therefore always selects simplified
		// Chinese, and any other value selects English. This runs before any string resource is
		// read below, so the rows and labels come out in that locale.
		if(CommonUtils.systemLanguage==1){
			prefEditor.putInt("language", 1);
			prefEditor.commit();
			if(prefs.getInt("language", 0) == 1){
				Locale myLocale = Locale.SIMPLIFIED_CHINESE;
				setLocale(myLocale);
			}else if(prefs.getInt("language", 0) == 2){
				Locale myLocale = Locale.ENGLISH;
				setLocale(myLocale);
			}
		}else{
			prefEditor.putInt("language", 2);
			prefEditor.commit();
			if(prefs.getInt("language", 0) == 1){
				Locale myLocale = Locale.SIMPLIFIED_CHINESE;
				setLocale(myLocale);
			}else if(prefs.getInt("language", 0) == 2){
				Locale myLocale = Locale.ENGLISH;
				setLocale(myLocale);
			}
		}
		//填充数据
		settingItems.addAll(buildSettingItems(prefs, this));
		// Shared by the update check and the unit conversion; created once here and shown with a
		// different message by each.
		progressDialog = new ProgressDialog(this);
		settingList = (ListView) findViewById(R.id.setlist);
		//初始化列表页面
		CommonUtils.settingsOpen = true;
		// Each row map's "di", "si" and "ri" values are bound to the icon, title and result views
		// of R.layout.setitem, in that order.
		settingAdapter = new SimpleAdapter(this, settingItems, R.layout.setitem, 
				new String [] { "di","si","ri" },
				new int[]{ R.id.drawitem,R.id.selectitem,R.id.resultitem });
		settingList.setAdapter(settingAdapter);
		settingList.setOnItemClickListener(this);
		//发射率对应的材料
		essLabels = new String[]{
				getResources().getString(R.string.ess_1),
				getResources().getString(R.string.ess_2),
				getResources().getString(R.string.ess_3),
				getResources().getString(R.string.ess_4),
				getResources().getString(R.string.ess_5),
				getResources().getString(R.string.ess_6),
				getResources().getString(R.string.ess_7),
				getResources().getString(R.string.ess_8),
				getResources().getString(R.string.ess_9),
				getResources().getString(R.string.ess_10),
				getResources().getString(R.string.ess_11),
				getResources().getString(R.string.ess_12),
				getResources().getString(R.string.ess_13),
				getResources().getString(R.string.ess_14),
				getResources().getString(R.string.ess_15),
				getResources().getString(R.string.ess_16),
				getResources().getString(R.string.ess_17),
				getResources().getString(R.string.ess_18),
				getResources().getString(R.string.ess_19),
				getResources().getString(R.string.ess_20),
				getResources().getString(R.string.ess_21),
				getResources().getString(R.string.ess_22),
				getResources().getString(R.string.ess_23),
				getResources().getString(R.string.ess_24),
				getResources().getString(R.string.ess_25),
				getResources().getString(R.string.ess_26),
				getResources().getString(R.string.ess_27),
				getResources().getString(R.string.ess_28),
				getResources().getString(R.string.ess_29),
				getResources().getString(R.string.ess_30),
				getResources().getString(R.string.ess_31),};
		// 对应的发射率值
		essValues = new double[]{
				0.99,0.925,0.925,0.93,0.9,0.75,0.75,0.925,0.05,0.125,0.7,0.075,0.25,0.2,0.775,0.05,0.55,
				0.925,0.1,0.5,0.2,0.725,0.6,0.5,0.8,0.9,0.96,0.96,0.94,0.9,0.95};
		//延时显示页面
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {	
				// Runs on the main thread 900 ms after onCreate, whether or not the landscape
				// branch hid the content, so the black layout always ends up hidden.
				contentLayout.setVisibility(View.VISIBLE);
	            blackLayout.setVisibility(View.GONE);
				}
			}, 900L);
	}

	@Override
	public void onDestroy() {
		// Shared flags and the orientation listener are cleared before super.onDestroy; dialogs
		// still showing are dismissed afterwards so their windows do not outlive the activity.
		MyApplication.activities.remove(this);
		CommonUtils.settingsOpen = false;
		orientationListener.disable();
		super.onDestroy();
		if(null!=languageDialog && languageDialog.isShowing()){
			languageDialog.dismiss();
		}
		if(null!=menuDialog && menuDialog.isShowing()){
			menuDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// result is the tapped row's value view; cases 2, 9, 10 and 11 pass it on so the shown
		// value can be updated in place.
		TextView result = (TextView) view.findViewById(R.id.resultitem);
		Log.e("arg3", id+"/"+result.getText());
		System.out.println("arg2:" + position);
		// Positions follow the order in which buildSettingItems adds rows (0 language through 17
		// alarm). Position 13, the firmware version row, has no case, so tapping it does nothing.
		// Reordering rows means renumbering these cases.
		switch(position){
		case 0:			// 语言
			languageBuilder = new CustomDialog.Builder(this, R.layout.languagedialog);
			languageBuilder.title=getResources().getString(R.string.yyxz);
			languageDialog=languageBuilder.create();
			languageDialog.show();
			break;
		case 1:  		// 测量模式
			pickerBuilder=new CustomDialog.Builder(this, R.layout.modedialog);
			pickerBuilder.title=getResources().getString(R.string.measuretype);
			menuDialog = pickerBuilder.create();
			menuDialog.show();
			break;
		case 2: 		// 测量对象
			showMeasureDialog(result);
			break;
		case 3: 		// 记录间隔
			// The interval can be edited only when CommonUtils.pattern is 2, which
			// buildSettingItems sets from "pattn"; otherwise a tip is shown. The field is filled
			// with the stored "jg" value (5 when unset) after show(), once the dialog's views
			// exist.
			if(CommonUtils.pattern==2){
			CustomDialog.Builder builder = new CustomDialog.Builder(
					this, R.layout.intervaldialog);
			builder.title=getResources().getString(R.string.jljg);
			builder.message=getResources().getString(R.string.intervalrange);
			String yesString = getResources().getString(R.string.sure);
							IntervalInputListener lis = new IntervalInputListener(
									SettingActivity.this, builder);
							builder.positiveText = yesString;
							builder.positiveListener = lis;
							String noString = getResources().getString(
									R.string.cancel);
							CloseDialogListener lis2=new CloseDialogListener(SettingActivity.this);
							builder.negativeText=noString;
							builder.negativeListener=lis2;
							Dialog d1 = builder.create();
							d1.show();
							((EditText) d1.findViewById(R.id.editInterval))
									.setText(prefs.getInt("jg", 5) + "");
						}else{
							Toast.makeText(this, getResources().getString(R.string.setInterTip), Toast.LENGTH_SHORT).show();
						}
		
			break;
		case 4: 		// 校准
			setCalib(view);
			break;
		case 5: 		// 设置预警
			final CustomDialog.Builder alertBuilder = new CustomDialog.Builder(
					this, R.layout.alertdialog);
			// In workMode 0 the limits are fixed, so only an information dialog with the fixed
			// range is shown, in °F when "dw" is 2, and the method returns.
			if (CommonUtils.workMode == 0) {
				CustomDialog.Builder bodyBuilder = new CustomDialog.Builder(
						this, R.layout.alertbody);
				bodyBuilder.title=getResources().getString(R.string.tishi);
				if (prefs.getInt("dw", 1) == 1)
					bodyBuilder.message=getResources().getString(R.string.rentiWarn)+" 35.0°C～37.3°C";
				else
					bodyBuilder.message=getResources().getString(R.string.rentiWarn)+" 95.0°F～99.14°F";
				
				String yesStr=getResources().getString(R.string.sure);
				DialogInterface.OnClickListener lis=new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();				
					}
				};
				bodyBuilder.positiveText=yesStr;
				bodyBuilder.positiveListener=lis;
				Dialog bodyDialog = bodyBuilder.create();
				bodyDialog.show();
				return;
			}
			alertBuilder.title=getResources().getString(R.string.setalert);
			// 打开对话框时的温度单位
			final int unit = prefs.getInt("dw", 1);
			// Range shown in the message: 0 to 60 in Celsius; in Fahrenheit round(60*1.8+32) = 140
			// and round(0*1.8+32) = 32.
			int a = 0, b = 60;
			if (unit == 2){		// F
				b = (int) Math.round(60 * 1.80 + 32);
				a = (int) Math.round(0 * 1.80 + 32);
			}
			alertBuilder.message=getResources().getString(R.string.alertishi1)+a+"~"+b+getResources().getString(R.string.alertishi2);
			String yesStr = getResources().getString(R.string.sure);
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					int dw = SettingActivity.this.prefs.getInt("dw", 1);

					// The upper limit comes from field upa and the lower limit from lowa; if
					// either is empty the notnull toast is shown and nothing changes.
					EditText upaEdit = (EditText) alertBuilder.dialog.findViewById(R.id.upa);
					EditText loweaEdit = (EditText) alertBuilder.dialog.findViewById(R.id.lowa);
					String str1 = upaEdit.getText().toString().trim();
					String str2 = loweaEdit.getText().toString().trim();
					System.out.println("str1:" + str1 + ", str2:" + str2);
					double tj1;
					double tj2;
					if ((!TextUtils.isEmpty(str1)) && (!TextUtils.isEmpty(str2))) {
						if (unit == 1) {
							tj1 = Double.parseDouble(str1);
							tj2 = Double.parseDouble(str2);
							// Rejected when the lower limit is below 0 or the upper limit above
							// 60, or when upper is less than lower; equal values are accepted.
							// Valid limits go to prefs as strings and to
							// CommonUtils.alertUpper/alertLower, and the rows are rebuilt before
							// the dialog is dismissed.
							if (tj2 < 0.0D || tj1 > 60.0D) {
								Toast.makeText(SettingActivity.this, getResources().getString(R.string.Limit_String),Toast.LENGTH_SHORT).show();
							} else if (tj1 < tj2) {
								Toast.makeText(SettingActivity.this, 
										getResources().getString(R.string.alertishi1) + 0 + "~" + 60 + getResources().getString(R.string.alertishi2),
										Toast.LENGTH_SHORT).show();

							} else {
								System.out.println("tj1:" + tj1 + ", tj2" + tj2);
								prefEditor.putString("shang", tj1 + "");
								prefEditor.putString("xia", tj2 + "");
								prefEditor.commit();
								CommonUtils.alertUpper = tj1;
								CommonUtils.alertLower = tj2;
								settingItems.clear();
								settingItems.addAll(buildSettingItems(SettingActivity.this.prefs, SettingActivity.this));
								settingAdapter.notifyDataSetChanged();
								dialog.dismiss();
							}
						} else {
							tj1 = Double.parseDouble(str1);
							tj2 = Double.parseDouble(str2);
							// Fahrenheit input must lie within 32 to 140 before anything is
							// stored.
							if (tj2 < 32.0D || tj1 > 140.0D) {
								Toast.makeText(SettingActivity.this, 
										getResources().getString(R.string.Limit_String),
										Toast.LENGTH_SHORT).show();
							} else if (tj1 < tj2) {
								Toast.makeText(
										SettingActivity.this, 
										getResources().getString(R.string.alertishi1) + 0 + "~" + 60 +getResources().getString(R.string.alertishi2),
										Toast.LENGTH_SHORT).show();
							} else {
								// Converted to whole Celsius degrees before storing: 104 °F gives
								// (104-32)/1.8 = 40, and 100 °F gives 37.78, which rounds to 38,
								// so the fraction of a Fahrenheit entry is lost.
								if (dw == 2) {
									tj1 = (int) Math.round((tj1 - 32.0D) / 1.8D);
									tj2 = (int) Math.round((tj2 - 32.0D) / 1.8D);
								}
								prefEditor.putString("shang", tj1 + "");
								prefEditor.putString("xia", tj2 + "");
								prefEditor.commit();
								CommonUtils.alertUpper = tj1;
								CommonUtils.alertLower = tj2;
								settingItems.clear();
								settingItems.addAll(buildSettingItems(prefs, SettingActivity.this));
								settingAdapter.notifyDataSetChanged();
								dialog.dismiss();
							}
						}
					} else {
						Toast.makeText(SettingActivity.this,getResources().getString(R.string.notnull),Toast.LENGTH_SHORT).show();
					}
				}
			};
			alertBuilder.positiveText=yesStr;
			alertBuilder.positiveListener=confirmListener;
			String noStr = getResources().getString(R.string.cancel);
			DialogInterface.OnClickListener noLis = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			alertBuilder.negativeText=noStr;
			alertBuilder.negativeListener=noLis;
			Dialog codeDialog = alertBuilder.create();

			// The dialog is shown before its fields are looked up through alertBuilder.dialog. The
			// filters are applied before setText, so the prefilled values below also pass through
			// oneDecimalFilter.
			codeDialog.show();
			((EditText) alertBuilder.dialog.findViewById(R.id.upa))
					.setFilters(new InputFilter[] { oneDecimalFilter });
			((EditText) alertBuilder.dialog.findViewById(R.id.lowa))
					.setFilters(new InputFilter[] { oneDecimalFilter });
			EditText upperEdit = ((EditText) codeDialog.findViewById(R.id.upa));
			EditText lowerEdit = ((EditText) codeDialog.findViewById(R.id.lowa));
			// Stored limits are in Celsius, so Fahrenheit shows them converted: 60 becomes
			// 60*1.8+32 = 140.0.
			if (unit == 2){
				upperEdit.setText(CommonUtils.alertUpper * 1.80 + 32.0+"");
				lowerEdit.setText(CommonUtils.alertLower * 1.80 + 32.0+"");
			} else {
				upperEdit.setText(CommonUtils.alertUpper+"");
				lowerEdit.setText(CommonUtils.alertLower+"");
			}
		
			break;
		case 6: 		// 单位
			pickerBuilder=new CustomDialog.Builder(this, R.layout.unitdialog);
			pickerBuilder.title=getResources().getString(R.string.dwxz);
			menuDialog = pickerBuilder.create();
			menuDialog.show();
			break;
		case 7: // 发射率
			// Emissivity can be set only outside workMode 0. Any exception while the dialog is
			// being built, such as one from a malformed stored value, ends in the readfail toast.
			if (CommonUtils.workMode != 0){
				try{
					setEmissivy(view);
				}catch(Exception e){
					Toast.makeText(this, getResources().getString(R.string.readfail),Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this,getResources().getString(R.string.setEmissityTip),Toast.LENGTH_SHORT).show();
			}

			break;
		case 8: 			// 曲线最大记录
			// Reuses the interval dialog layout with its own title and range message; the builder
			// is passed to the positive listener together with this activity.
			CustomDialog.Builder builder=new CustomDialog.Builder(this, R.layout.intervaldialog);
			builder.title = getResources().getString(R.string.loglarge);
			builder.message = getResources().getString(R.string.logrange);
			String YS1 = getResources().getString(R.string.sure);
			SettingRowCountDialogListener lis2 = new SettingRowCountDialogListener(this, builder); 
			builder.positiveText=YS1;
			builder.positiveListener=lis2;
			CommonUtils.settingsOpen = true;
			String NS1 = getResources().getString(
					R.string.cancel);
			SettingRowCountCancelListener lis3 = new SettingRowCountCancelListener(this); 
			builder.negativeText=NS1;
			builder.negativeListener=lis3;
			builder.create().show();
			break;		
		case 9: // 语音播报
			builder=new CustomDialog.Builder(this, R.layout.cusdialog);
			builder.title=getResources().getString(R.string.verb);
			// The message offers the opposite of the current state: "verb" 1, the default, shows
			// the close tip, and any other value shows the open tip.
			if(1==prefs.getInt("verb", 1)){
				builder.message=getResources().getString(R.string.closeVerbTip);
			}else{
				builder.message=getResources().getString(R.string.openVerbTip);
			}
			builder.positiveText=getResources().getString(R.string.sure);

			SettingBroadcastDialogListener lis4=new SettingBroadcastDialogListener(this,result);
			builder.positiveListener=lis4;
			builder.negativeText=getResources().getString(R.string.cancel);

			CancelDialogListener lis5 = new CancelDialogListener(this);
			builder.negativeListener=lis5;
			builder.create().show();
			break;
		case 10: 		// 声音提示
			builder=new CustomDialog.Builder(this, R.layout.cusdialog);
			builder.title=getResources().getString(R.string.voicePlay);
			// Same choice for "isVoice": 1, the default, shows the close tip, and any other value
			// shows the open tip.
			if (1 == prefs.getInt("isVoice", 1)) {
				builder.message=getResources().getString(R.string.closeVoiceTip);
			} else {
				builder.message=getResources().getString(R.string.openVoiceTip);
			}
			builder.positiveText=getResources().getString(R.string.sure);
			VoiceToggleListener lis6=new VoiceToggleListener(this, 
					result);
			builder.positiveListener=lis6;
			builder.negativeText=getResources().getString(R.string.cancel);
			VoiceCancelListener lis7=new VoiceCancelListener(this);
			builder.negativeListener=lis7;
			builder.create().show();
			break;
		case 11: 		// 音量增加
			// The volume option applies only when CommonUtils.pattern is 1; in pattern 2 only a
			// tip is shown. For "isVolumUp", 0 shows the open tip and any other value the close
			// tip.
			if(CommonUtils.pattern==1){
				builder=new CustomDialog.Builder(this, R.layout.cusdialog);
				builder.title=getResources().getString(R.string.volup);
				if (prefs.getInt("isVolumUp", 1) == 0) {
					builder.message=getResources().getString(R.string.openVolUp);
				} else {
					builder.message=getResources().getString(R.string.closeVolUp);
				}
				builder.positiveText=getResources().getString(R.string.sure);
				String NS2 = getResources().getString(
						R.string.cancel);
				SettingVolumeDialogListener lis8 = new SettingVolumeDialogListener(this,
						result); 
				builder.positiveListener=lis8;
				SettingVolumeCancelListener lis9 = new SettingVolumeCancelListener(this);
				builder.negativeText=NS2;
				builder.negativeListener=lis9;
				builder.create().show();
			}else{
				Toast.makeText(this, getResources().getString(R.string.setVolTip), Toast.LENGTH_SHORT).show();
			}
			break;
		case 12: 		// 应用程序更新
            // On Android 8.0 and later the app needs permission to install packages before an
            // update is checked. Without it, a prompt leading to the system setting is shown and
            // the tap ends here.
            if (!canInstallApps()) {
                checkInstallPermission();
                return;
            }
			// Needs a network connection. The progress dialog is handed to UpdateChecker together
			// with this activity before UpdateTask starts. The update file is chosen by the stored
			// "language": 1 selects the Chinese file and any other value the English one.
			if(CommonUtils.isNetworkConnected(this)){
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getResources().getString(R.string.updateCheck));
				progressDialog.show();
					UpdateChecker checker = new UpdateChecker(this, progressDialog);

					String url = (prefs.getInt("language", 1) == 1) ? "http://update.example//uploadFile/android/UpdateFiles/IROTG/"
							+ "Update_zh.xml"
							: "http://update.example//uploadFile/android/UpdateFiles/IROTG/"
									+ "Update_en.xml";
					checker.new UpdateTask().execute(url);

			}else{
				Toast.makeText(this, getResources().getString(R.string.checkNet), Toast.LENGTH_SHORT).show();
			}
			break;
		case 14:
			Intent intent =new Intent(this,HelpActivity.class);
			startActivity(intent);
			break;
		case 15:
			intent =new Intent(this,WebOperateActivity.class);
			startActivity(intent);
			break;
			
		case 16://声音设置
			intent=new Intent(this, SoundSettingActivity.class);
			startActivity(intent);
			break;
		case 17://设置闹钟
			// The popup is created focusable (last constructor argument true) so its time picker
			// and buttons take input.
			View popupView = LayoutInflater.from(this).inflate(R.layout.alarmpop, null);
			final PopupWindow window=new PopupWindow(popupView,  
	                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);  
			final TimePicker timePicker = (TimePicker) popupView.findViewById(R.id.timePicker);
	        Button alarmSet = (Button) popupView.findViewById(R.id.alarm_set);
	        Button alarmCancel = (Button) popupView.findViewById(R.id.alarm_cancel);
	        Button alarmExit = (Button) popupView.findViewById(R.id.alarm_exit);
	        // The alarm is stored either as "OFF" or as hour and minute split at the first colon;
	        // "7:05" puts 7 and 5 into the picker, and an empty side leaves 0.
	        String alarmTime=prefs.getString("alarm", "OFF");
	        if(!"OFF".equals(alarmTime)){
	        	String hourStr=alarmTime.substring(0, alarmTime.indexOf(":"));
	        	String minuteStr=alarmTime.substring(alarmTime.indexOf(":")+1);
	        	int hour = 0, minute = 0;
	        	if(!TextUtils.isEmpty(hourStr)){
	        		hour=Integer.parseInt(hourStr);
	        	}
	        	if(!TextUtils.isEmpty(minuteStr)){
	        		minute=Integer.parseInt(minuteStr);
	        	}
	            timePicker.setCurrentHour(hour);
	            timePicker.setCurrentMinute(minute);
	        }
	        
	        alarmSet.setOnClickListener(new AlarmSetListener(SettingActivity.this, timePicker, window));
	        
	        alarmCancel.setOnClickListener(new AlarmCancelListener(SettingActivity.this, window));
	        
	        alarmExit.setOnClickListener(new DismissPopupListener(SettingActivity.this, window));
	        
	        // 设置好参数之后再show
	        window.setBackgroundDrawable(new BitmapDrawable());
	        // Shown centred over the tapped row's window. The background drawable set just before
	        // this is what lets older Android versions close the popup on an outside touch or the
	        // back key.
	        window.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		}
	}
    //Spinner选择监听器
  	public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
  		@Override
  		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
  			try{
  			// Keeps selectedEssIndex in step with the spinner and shows the matching preset value;
  			// position 0, for example, shows 0.99.
  			selectedEssIndex = position;
  	  		spinnerTextView.setText(essValues[selectedEssIndex] + "");
  			}catch(Exception e){
  				Log.e("err", e.getMessage());
  				e.printStackTrace();
  			}
  	  	}
  		@Override
  	  	public void onNothingSelected(AdapterView<?> parent) {
  	  	}
  	}

	/**
	 * For a one-character result such as 7, passes "0" and "7" to FileNameUtils.concatTwo; longer
	 * results such as 12 or -5 are returned unchanged.
	 */
	public final String formatTwoDigits(int time) {
		String result = "" + time;
		if (result.length() == 1) {
			result = FileNameUtils.concatTwo("0", result);
		}
		return result;
	}

	/**
	 * Returns a fresh list of 18 row maps built from prefs and CommonUtils. It also sets
	 * CommonUtils.pattern, broadcastEnabled, voiceEnabled and volumeUpOn from prefs, so code that
	 * reads those flags depends on this method having run.
	 */
	public List<Map<String, Object>> buildSettingItems(SharedPreferences prefs, Context act){
		String languString = "";
		// language 1 shows the localized Chinese name, 2 shows English, and any other value leaves
		// the text empty.
		if (1 == prefs.getInt("language", 1)) {
			languString = act.getResources().getString(R.string.zw);
		} else if (2 == prefs.getInt("language", 1)) {
			languString = "English";
		}

		String openStr = "";
		if (prefs.getBoolean("isOpen", false)) {
			openStr = act.getResources().getString(R.string.opened);
		} else {
			openStr = act.getResources().getString(R.string.closed);
		}

		String phoneCal = "";
		if (prefs.getBoolean("isPhone", false)) {
			phoneCal = act.getResources().getString(R.string.opened);
		} else{
			phoneCal = act.getResources().getString(R.string.closed);
		}

		String patternStr = "";
		// pattn 1, the default, maps to pattern 1; every other value maps to pattern 2.
		if (prefs.getInt("pattn", 1) == 1) {
			CommonUtils.pattern=1;
			patternStr = act.getResources().getString(R.string.pattern1);
		} else{
			CommonUtils.pattern=2;
			patternStr = act.getResources().getString(R.string.pattern2);
		}

		String modeStr = "";
		if (CommonUtils.workMode == 0){
			modeStr = act.getResources().getString(
					R.string.bodyMode1);
		} else
			modeStr = act.getResources().getString(R.string.objMode1);

		// dw 1, the default, means Celsius; any other value is treated as Fahrenheit.
		String dwStr = "°C";
		if (prefs.getInt("dw", 1) == 1) {
			dwStr = "°C";
		} else{
			dwStr = "°F";
		}

		String verbString = "";
		// verb 0 turns broadcasting off; any other value, including the default 1, turns it on.
		if(prefs.getInt("verb", 1) == 0){
			CommonUtils.broadcastEnabled = false;
			verbString = act.getResources().getString(R.string.close);
		}else{
			CommonUtils.broadcastEnabled = true;
			verbString = act.getResources().getString(R.string.openVeb);
		}

		String voiceStr = "";
		// isVoice follows the same rule: 0 turns sound off, and any other value, including the
		// default 1, turns it on.
		if (prefs.getInt("isVoice", 1) == 0) {
			CommonUtils.voiceEnabled = false;
			voiceStr = act.getResources().getString(R.string.close);
		} else{
			CommonUtils.voiceEnabled = true;
			voiceStr = act.getResources().getString(R.string.openVeb);
		}

		String verbstr = "";
		// isVolumUp follows the same rule: only 0 turns it off.
		if (prefs.getInt("isVolumUp", 1) == 0) {
			CommonUtils.volumeUpOn=false;
			verbstr = act.getResources().getString(R.string.close);
		} else{
			CommonUtils.volumeUpOn=true;
			verbstr = act.getResources().getString(R.string.openVeb);
		}

		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> map01 = new HashMap<String, Object>();
		map01.put("di", R.drawable.langu);
		map01.put("si", act.getResources().getString(R.string.yuyan));
		map01.put("ri", languString);
		items.add(map01);

		Map<String, Object> map02 = new HashMap<String, Object>();
		map02.put("di", R.drawable.modeswitch);
		map02.put(
				"si",
				act.getResources().getString(
						R.string.measuretype));
		map02.put("ri", patternStr);
		items.add(map02);

		// The icon and text of the measure-object row follow CommonUtils.workMode: 0 is body mode,
		// and anything else is object mode.
		Map<String, Object> map03 = new HashMap<String, Object>();
		map03.put(
				"di",
				CommonUtils.workMode == 0 ? R.drawable.body1
						: R.drawable.object1);
		map03.put(
				"si",
				act.getResources().getString(
						R.string.measureObj));
		map03.put("ri", modeStr);
		items.add(map03);

		Map<String, Object> map04 = new HashMap<String, Object>();
		map04.put("di", R.drawable.timer);
		map04.put("si", act.getResources().getString(R.string.jljg));
		// The interval is shown in seconds; the default 5 gives "5 S".
		map04.put("ri", prefs.getInt("jg", 5) + " S");
		items.add(map04);

		Map<String, Object> map05 = new HashMap<String, Object>();
		map05.put("di", R.drawable.celib);
		map05.put("si", act.getResources().getString(R.string.jz));
		map05.put("ri", "");
		items.add(map05);

		Map<String, Object> map06 = new HashMap<String, Object>();
		map06.put("di", R.drawable.limitemper);
		map06.put(
				"si",
				act.getResources().getString(R.string.jgwd));

		// The range row shows normalTemp to feverTemp in body mode and alertLower to alertUpper in
		// object mode. These are held in Celsius and converted for Fahrenheit, so 37.3 becomes 32
		// + 37.3*1.8 ≈ 99.14.
		double qiwen1=0, qiwen2 = 0;
		if(CommonUtils.workMode == 0){
			if (prefs.getInt("dw", 1) == 1) {
				qiwen1 = CommonUtils.normalTemp;
				qiwen2 = CommonUtils.feverTemp;
				map06.put("ri", qiwen1 + dwStr + "～" + qiwen2 + dwStr);
			} else {
				qiwen1 = 32.0 + CommonUtils.normalTemp * 1.8;
				qiwen2 = 32.0 + CommonUtils.feverTemp * 1.8;
				map06.put("ri", qiwen1 + dwStr + "～" + qiwen2 + dwStr);
			}
		}else{
			if (prefs.getInt("dw", 1) == 1) {
				qiwen1 = CommonUtils.alertLower;
				qiwen2 = CommonUtils.alertUpper;
				map06.put("ri", qiwen1 + dwStr + "～" + qiwen2 + dwStr);
			} else {
				qiwen1 = 32.0 + CommonUtils.alertLower * 1.8;
				qiwen2 = 32.0 + CommonUtils.alertUpper * 1.8;
				map06.put("ri", qiwen1 + dwStr + "～" + qiwen2 + dwStr);
			}
		}
		items.add(map06);

		Map<String, Object> map07 = new HashMap<String, Object>();
		map07.put("di", R.drawable.tempunit);
		map07.put("si", act.getResources().getString(R.string.dwxz));
		map07.put("ri", dwStr);
		items.add(map07);

		Map<String, Object> map08 = new HashMap<String, Object>();
		map08.put("di", R.drawable.emissivity);
		map08.put("si", act.getResources().getString(R.string.emisivity));
		map08.put("ri", "");
		items.add(map08);

		Map<String, Object> map09 = new HashMap<String, Object>();
		map09.put("di", R.drawable.max);
		map09.put(
				"si",
				act.getResources().getString(
						R.string.loglarge));
		// Stored as an Integer rather than a String; SimpleAdapter turns it into text when
		// binding. The default is 50000.
		map09.put("ri", prefs.getInt("rowCount", 50000));
		items.add(map09);
		
		Map<String, Object> map9d = new HashMap<String, Object>();
		map9d.put("di", R.drawable.verb);
		map9d.put(
				"si", act.getResources().getString(R.string.verb));
		
		map9d.put("ri", verbString);
		items.add(map9d);
		
		Map<String, Object> map10 = new HashMap<String, Object>();
		map10.put("di", R.drawable.voiceplay);
		map10.put(
				"si",
				act.getResources().getString(
						R.string.voicePlay));
		map10.put("ri", voiceStr);
		items.add(map10);

		Map<String, Object> map11 = new HashMap<String, Object>();
		map11.put("di", R.drawable.volup);
		map11.put("si", act.getResources().getString(R.string.volup));
		map11.put("ri", verbstr);
		items.add(map11);

		Map<String, Object> map12 = new HashMap<String, Object>();
		map12.put("di", R.drawable.update);
		map12.put(
				"si",
				act.getResources().getString(
						R.string.checkUpdate));
		// The value is "V" followed by the app's version name from UpdateChecker.
		map12.put("ri", "V"+UpdateChecker.getAppVersionName(act));
		items.add(map12);

		Map<String, Object> map13 = new HashMap<String, Object>();
		map13.put("di", R.drawable.version);
		map13.put("si", act.getResources().getString(R.string.firmware));
		// The firmware version comes from the "version" preference, trimmed, and is empty when
		// unset.
		map13.put("ri", prefs.getString("version", "").trim());
		items.add(map13);

		Map<String, Object> map14 = new HashMap<String, Object>();
		map14.put("di", R.drawable.help1);
		map14.put("si", act.getResources().getString(R.string.btn_b));
		map14.put("ri", "");
		items.add(map14);

		Map<String, Object> map15 = new HashMap<String, Object>();
		map15.put("di", R.drawable.about);
		map15.put(
				"si",
				act.getResources().getString(
						R.string.gy));
		map15.put("ri", "");
		items.add(map15);

		Map<String, Object> map16 = new HashMap<String, Object>();
		map16.put("di", R.drawable.voiceplay);
		map16.put("si", act.getResources().getString(R.string.soundset));
		map16.put("ri", "");
		items.add(map16);

		Map<String, Object> map17 = new HashMap<String, Object>();
		map17.put("di", R.drawable.timer);
		map17.put("si", act.getResources().getString(R.string.alarmset));
		// Shows the stored alarm time, or "OFF".
		map17.put("ri", prefs.getString("alarm", "OFF"));
		items.add(map17);

		return items;
	}

	/**
	 * Restarts from the launcher activity with FLAG_ACTIVITY_CLEAR_TOP and extra "op" = 1. Before
	 * that it stops both schedulers, resets minTemp/maxTemp to -40 and 125, and releases
	 * MyApplication.helper. Callers commit their preference changes before calling it.
	 */
	public final void restartApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("op", 1);

		if (CommonUtils.scheduler != null) {
			CommonUtils.scheduler.shutdown();
		}
		if (CommonUtils.heartbeatScheduler != null) {
			CommonUtils.heartbeatScheduler.shutdown();
		}
		CommonUtils.minTemp = -40.0D;
		CommonUtils.maxTemp = 125.0D;
		MyApplication.helper.release();
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Rows are rebuilt every time the screen returns, for example from SoundSettingActivity or the
	 * help pages, so values changed there show up; on first start this repeats the build from
	 * onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		settingItems.clear();
		settingItems.addAll(buildSettingItems(prefs, SettingActivity.this));
		settingAdapter.notifyDataSetChanged();
	}

	/**
	 * Changes the locale on the resources' configuration; only strings read after this call use
	 * it, and views already inflated keep their text.
	 */
	public void setLocale(Locale locale) {
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics);
	}

	/**
	 * Has the (View) signature of a click handler. If pattn is not already 2, it closes the mode
	 * picker and asks for confirmation; the change itself happens only in showPatternDialog's
	 * confirm button. Otherwise it reports that pattern 2 is already active.
	 */
	public void changeToAuto(View view) {
		if (prefs.getInt("pattn", 1) != 2) {
			pendingPattern = 2;
			menuDialog.dismiss();
			showPatternDialog();
		} else {
			Toast.makeText(this, getResources().getString(R.string.currAuto),
					Toast.LENGTH_SHORT).show();
			menuDialog.dismiss();
		}
	}

	/**
	 * Needs a connected helper; otherwise only a toast is shown and the picker stays open. The
	 * mode command is sent on a background thread, which sets workModeChanged just before sending.
	 * This method does not change CommonUtils.workMode itself, and the rows are rebuilt from its
	 * current value straight away.
	 */
	public void changeToBody(View view) {
		if (MyApplication.helper.isConnected()) {
			if (CommonUtils.workMode != 0) {

				try {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
								CommonUtils.workModeChanged = true;
								TempteratureActivity.sendCommand("SetWorkMode:0");
							} catch (Exception ex) {
							}
						}
					};
					Thread thread = new Thread(runnable, "thread-1");
					thread.start();
				} catch (Exception ex) {
					Log.e("Settings", ex.toString());
				}
				settingItems.clear();
				settingItems.addAll(buildSettingItems(prefs, SettingActivity.this));
				settingAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, getResources().getString(R.string.currbody), Toast.LENGTH_SHORT).show();
			}
			menuDialog.dismiss();
		} else {
			Toast.makeText(this, getResources().getString(R.string.noDeviceTip2), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only a change away from the current "dw" goes on to the confirmation in showUnitDialog;
	 * picking the current unit just shows a toast and closes the picker.
	 */
	public void changeToC(View view) {
		if (prefs.getInt("dw", 1) != 1) {
			unitIndex = 1;
			menuDialog.dismiss();
			showUnitDialog();
		} else {
			Toast.makeText(this, getResources().getString(R.string.currC), Toast.LENGTH_SHORT).show();
			menuDialog.dismiss();
		}
	}

	public void changeToF(View view) {
		if (prefs.getInt("dw", 1) != 2) {
			unitIndex = 2;
			menuDialog.dismiss();
			showUnitDialog();
		} else {
			Toast.makeText(this, getResources().getString(R.string.currF), Toast.LENGTH_SHORT).show();
			menuDialog.dismiss();
		}
	}

	public void changeToManual(View view) {
		if (prefs.getInt("pattn", 1) != 1) {
			pendingPattern = 1;
			menuDialog.dismiss();
			showPatternDialog();
		} else {
			Toast.makeText(this, getResources().getString(R.string.currMaul), Toast.LENGTH_SHORT).show();
			menuDialog.dismiss();
		}
	}

	/**
	 * Same flow as changeToBody, with "SetWorkMode:1" and workMode 1.
	 */
	public void changeToObj(View view) {
		if (MyApplication.helper.isConnected()) {
			if (CommonUtils.workMode != 1) {
				try {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							try {
								CommonUtils.workModeChanged = true;
								TempteratureActivity.sendCommand("SetWorkMode:1");
							} catch (Exception ex) {
							}
						}
					};
					new Thread(runnable, "thread-2").start();
				} catch (Exception ex) {
					Log.e("Settings", ex.toString());
				}
				settingItems.clear();
				settingItems.addAll(buildSettingItems(prefs, SettingActivity.this));
				settingAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, getResources().getString(R.string.currobj), Toast.LENGTH_SHORT).show();
			}
			menuDialog.dismiss();
		} else {
			Toast.makeText(this, getResources().getString(R.string.noDeviceTip2), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Switching sets "setlanguage", stores 1, clears the data cache and restarts the app; choosing
	 * the current language only closes the dialog.
	 */
	public void checkCN(View view) {
		if (prefs.getInt("language", 1) != 1) {
			prefEditor.putBoolean("setlanguage", true);
			prefEditor.putInt("language", 1);
			prefEditor.commit();
			setLocale(Locale.SIMPLIFIED_CHINESE);
			CommonUtils.dataCache.clear();
			restartApp();
		} else {
			languageDialog.dismiss();
		}
	}

	/**
	 * Same flow as checkCN for English, which is stored as 2.
	 */
	public void checkEN(View view) {
		
		if (prefs.getInt("language", 1) != 2) {
			prefEditor.putBoolean("setlanguage", true);
			prefEditor.putInt("language", 2);
			prefEditor.commit();
			setLocale(Locale.ENGLISH);
			CommonUtils.dataCache.clear();
			restartApp();
		} else {
			languageDialog.dismiss();
		}
	}

    /**
     * Shows a prompt that cannot be cancelled, only on Android 8.0+ when install permission is
     * missing; its one button opens the per-app unknown-sources setting. On older versions it does
     * nothing.
     */
    public void checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            String title = getResources().getString(R.string.askpermiss);
            String msg = getResources().getString(R.string.askpermisstip);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        openUnknownSourcesSettings();
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.sure, onClickListener);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.update);
            builder.create().show();
        }

    }
    
	/**
	 * Before Android 8.0 installing is allowed without a per-app grant, so true is returned.
	 */
	public boolean canInstallApps() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }
    /**
     * Builds a "package:" URI with this app's package name so the settings screen opens for this
     * app; the result comes back to onActivityResult under installRequestCode.
     */
    public final void openUnknownSourcesSettings() {
        Uri packageURI = Uri.parse(FileNameUtils.newBuilder("package:").append(this.getPackageName()).toString());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, installRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK for that request code shows the install toast; any other result passes
        // without a message.
        if (resultCode == Activity.RESULT_OK && requestCode == installRequestCode) {
            Toast.makeText(SettingActivity.this, R.string.install, Toast.LENGTH_SHORT).show();
        }
    }
	/**
	 * 设置发射率
	 * 
	 * @param view
	 */
	public void setEmissivy(View view) {
		// The dialog is built only while CommonUtils.deviceConnected is true; saving also checks
		// MyApplication.helper.isConnected at that moment.
		if (CommonUtils.deviceConnected) {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.emissivitylayout, null);
			final Dialog dialog = new Dialog(SettingActivity.this);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 保存按钮
			TextView svaeTextBtn1 = (TextView) dialogView.findViewById(R.id.svaeTextBtn1);
			spinnerTextView = (TextView) dialogView.findViewById(R.id.spinnerText);
			TextView objSectLab = (TextView) dialogView.findViewById(R.id.objSectLab);
			Spinner spinner = (Spinner) dialogView.findViewById(R.id.Spinner01);
			// 从列表选择
			RadioButton radio1 = (RadioButton) dialogView.findViewById(R.id.radio1);
			// 从某一值改变
			RadioButton radio2 = (RadioButton) dialogView.findViewById(R.id.radio2);
			final EditText essvalue = (EditText) dialogView.findViewById(R.id.essvalue);
			final TextView rangetittle1 = (TextView) dialogView.findViewById(R.id.rangetittle1);
			
			Log.e("essValue", CommonUtils.emissivityValue);
			Log.e("essValu2", prefs.getString("essValu", "1:0.99"));
			// CommonUtils.emissivityValue has the form id:value. "3:0.925" preselects spinner
			// position 2, and "0:0.87" opens in custom mode with 0.87. A string without a colon or
			// with a bad number throws, which onItemClick turns into the readfail toast.
			final String[] result = CommonUtils.emissivityValue.split(":");
			final int radioid =  Integer.parseInt(result[0]);
			final double emiss = Double.parseDouble(result[1]);
			dialog.addContentView(dialogView, layoutParams);
			radio1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					spinner.setEnabled(true);
					// Switching back to the list restores the stored preset position, not the one
					// chosen last.
					spinner.setSelection(radioid - 1);
					essvalue.setVisibility(View.GONE);
					spinnerTextView.setVisibility(View.VISIBLE);
					objSectLab.setEnabled(true);
				}
			});
			radio2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					essvalue.setText(emiss+"");
					// The custom field gets the two-decimal filter each time this radio button is
					// picked.
					essvalue.setFilters(new InputFilter[]{twoDecimalFilter});
					spinner.setEnabled(false);
					essvalue.setVisibility(View.VISIBLE);
					spinnerTextView.setVisibility(View.GONE);
					objSectLab.setEnabled(false);
				}
			});
			/**
			 * spinner
			 */
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner01, essLabels);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setDropDownVerticalOffset(60);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new SpinnerSelectListener());
			spinner.setVisibility(View.VISIBLE);
			// The initial state follows the stored id: 0 means a custom value, and any other id
			// selects that preset in the list.
			if(radioid==0){
				radio2.setChecked(true);
				essvalue.setText(emiss+"");
				spinner.setEnabled(false);
				essvalue.setVisibility(View.VISIBLE);
				spinnerTextView.setVisibility(View.GONE);
			}else{
				radio1.setChecked(true);
				spinner.setSelection(radioid - 1);
				essvalue.setVisibility(View.GONE);
				spinnerTextView.setVisibility(View.VISIBLE);
				objSectLab.setEnabled(true);
			}
			svaeTextBtn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A list choice sends "Serial_number:" + (index+1) + "Emissivity:" + value;
					// position 0 gives "Serial_number:1Emissivity:0.99". emissivityFail is set
					// only if starting the thread throws. Errors from the command itself are only
					// logged inside the thread, so the dialog closes as soon as the thread starts.
					boolean radioBoolean1 = radio1.isChecked();
					if (radioBoolean1) {
						if (MyApplication.helper.isConnected()) {
							boolean emissivityFail = false;
							try {
								String emissString = essValues[selectedEssIndex]+"";
								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										try {
											CommonUtils.emissivityChanged = true;											
											TempteratureActivity.sendCommand("Serial_number:"+(selectedEssIndex+1)
													+"Emissivity:"+emissString);
											Thread.sleep(10L);
										} catch (Exception ex) {
											Log.e("thread-0", ex.toString());
										}
									}
								};
								Thread thread = new Thread(runnable, "thread-0");
								thread.start();
							} catch (Exception ex) {
								Log.e("Settings", ex.toString());
								emissivityFail = true;
							}
							if (!emissivityFail) {
								dialog.dismiss();
							} else {
								rangetittle1.setText(R.string.setfail);
								rangetittle1.setVisibility(View.VISIBLE);
							}
						} else {
							rangetittle1.setText(R.string.noDeviceTip2);
							rangetittle1.setVisibility(View.VISIBLE);
						}
					} else {
						String emissivityText = essvalue.getText().toString();
						double emissivityValue = 0D;
						boolean transFail = false;
						try {
							emissivityValue = Double.parseDouble(emissivityText);
						} catch (Exception ex) {
							transFail = true;
						}
						if (transFail) {
							Log.e("settings", "trans err");
							rangetittle1.setText(R.string.rangTip1);
							rangetittle1.setVisibility(View.VISIBLE);
						} else if((emissivityValue > 0)&&(emissivityValue < 1)) {
							prefEditor.putString("es1", emissivityText);
							prefEditor.commit();
							if (MyApplication.helper.isConnected()) {
								boolean settingsFail = false;
								final String VstringTemp = emissivityValue+"";
								try {
									CommonUtils.commandAcked = false;
									CommonUtils.replyReceived = false;
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											try {
												CommonUtils.emissivityChanged = true;
												
												TempteratureActivity.sendCommand("Serial_number:0"+"Emissivity:"+VstringTemp);
												Thread.sleep(10L);
											} catch (Exception ex) {
												Log.e("thread-0", ex.toString());
											}
										}
									};
									Thread thread = new Thread(runnable, "thread-0");
									thread.start();
								} catch (Exception ex) {
									Log.e("Settings", ex.toString());
									settingsFail = true;
								}
								if (!settingsFail) {
									dialog.dismiss();
								} else {
									rangetittle1.setText(R.string.setfail);
									rangetittle1.setVisibility(View.VISIBLE);
								}
							} else {
								rangetittle1.setText(R.string.noDeviceTip2);
								rangetittle1.setVisibility(View.VISIBLE);
							}
						}else {
							rangetittle1.setText(R.string.rangTip2);
							rangetittle1.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			TextView cancelTextBtn1 = (TextView) dialogView.findViewById(R.id.cancelTextBtn1);
			cancelTextBtn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			Toast.makeText(this, getResources().getString(R.string.conndev), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Edits six calibration values, jz1 to jz6. They are prefilled from CommonUtils.valueMap and
	 * limited to one decimal by oneDecimalFilter.
	 */
	public void setCalib(View view) {
		if (CommonUtils.deviceConnected) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Dialog dialog = new Dialog(this);
			View dialogView = LayoutInflater.from(this).inflate(R.layout.caliblayout, null);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final EditText calibvalue = (EditText) dialogView.findViewById(R.id.calibvalue);
			final EditText calibValue1 = (EditText) dialogView.findViewById(R.id.calibvalue1);
			final EditText calibValue2 = (EditText) dialogView.findViewById(R.id.calibvalue2);
			final EditText calibValue3 = (EditText) dialogView.findViewById(R.id.calibvalue3);
			final EditText calibValue4 = (EditText) dialogView.findViewById(R.id.calibvalue4);
			final EditText calibValue5 = (EditText) dialogView.findViewById(R.id.calibvalue5);
			final TextView rangeTitle = (TextView) dialogView.findViewById(R.id.rangetittle);
			calibvalue.setFilters(new InputFilter[] { oneDecimalFilter });
			calibValue1.setFilters(new InputFilter[] { oneDecimalFilter });
			calibValue2.setFilters(new InputFilter[] { oneDecimalFilter });
			calibValue3.setFilters(new InputFilter[] { oneDecimalFilter });
			calibValue4.setFilters(new InputFilter[] { oneDecimalFilter });
			calibValue5.setFilters(new InputFilter[] { oneDecimalFilter });
			Log.e("Settings", "" + CommonUtils.valueMap.size());
			calibvalue.setText(CommonUtils.valueMap.get("jz1")+"");
			calibValue1.setText(CommonUtils.valueMap.get("jz2")+"");
			calibValue2.setText(CommonUtils.valueMap.get("jz3")+"");
			calibValue3.setText(CommonUtils.valueMap.get("jz4")+"");
			calibValue4.setText(CommonUtils.valueMap.get("jz5")+"");
			calibValue5.setText(CommonUtils.valueMap.get("jz6")+"");
			final TextView svaeTextBtn = (TextView) dialogView.findViewById(R.id.svaeTextBtn);
			dialog.addContentView(dialogView, layoutParams);
			svaeTextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tempSt1 = calibvalue.getText().toString();
					String tempSt2 = calibValue1.getText().toString();
					String tempSt3 = calibValue2.getText().toString();
					String tempSt4 = calibValue3.getText().toString();
					String tempSt5 = calibValue4.getText().toString();
					String tempSt6 = calibValue5.getText().toString();
					boolean transFail = false;

					double a=0,b=0,c=0,d=0,e=0,f=0;
					// Any field that fails to parse, including an empty one, sets transFail and
					// shows rangTip1, and nothing is stored.
					try{
						f = Double.parseDouble(tempSt6);
						e = Double.parseDouble(tempSt5);
						d = Double.parseDouble(tempSt4);
						c = Double.parseDouble(tempSt3);
						b = Double.parseDouble(tempSt2);
						a = Double.parseDouble(tempSt1);
					}catch (Exception ex) {
						transFail = true;
					}
					if (transFail) {
						Log.e("settings", "trans err");
						rangeTitle.setText(R.string.rangTip1);
						rangeTitle.setVisibility(View.VISIBLE);
					} else if (((-10 <= a) && (a <= 10))
							&& ((-10 <= b) && (b <= 10))
							&& ((-10 <= c) && (c <= 10))
							&& ((-10 <= d) && (d <= 10))
							&& ((-10 <= e) && (e <= 10))
							&& ((-10 <= f) && (f <= 10))) {
						// Reached only when all six values lie within -10 to 10 inclusive; 10
						// passes, while 10.1 fails with rangTip. Each value is stored twice, the
						// typed text in prefs and the parsed double in valueMap, and prefs are
						// committed before anything is sent.
						prefEditor.putString("jz1", tempSt1);
						CommonUtils.valueMap.put("jz1", a);
						prefEditor.putString("jz2", tempSt2);
						CommonUtils.valueMap.put("jz2", b);
						prefEditor.putString("jz3", tempSt3);
						CommonUtils.valueMap.put("jz3", c);
						prefEditor.putString("jz4", tempSt4);
						CommonUtils.valueMap.put("jz4", d);
						prefEditor.putString("jz5", tempSt5);
						CommonUtils.valueMap.put("jz5", e);
						prefEditor.putString("jz6", tempSt6);
						CommonUtils.valueMap.put("jz6", f);
						prefEditor.commit();
						if (MyApplication.helper.isConnected()) {
							boolean bs = false;
							try {
								CommonUtils.commandAcked = false;
								CommonUtils.replyReceived = false;
								// The six commands go out in a fixed order on one background
								// thread, 10 ms apart. An exception stops the remaining commands
								// and is only logged.
								String addS1 = a+"";
								String addS2 = b+"";
								String addS3 = c+"";
								String addS4 = d+"";
								String addS5 = e+"";
								String addS6 = f+"";
								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										try {											
											TempteratureActivity.sendCommand("SetCalib_S0-10:"+addS1);
											Thread.sleep(10L);
											TempteratureActivity.sendCommand("SetCalib_S10-20:"+addS2);
											Thread.sleep(10L);
											TempteratureActivity.sendCommand("SetCalib_S20-30:"+addS3);
											Thread.sleep(10L);
											TempteratureActivity.sendCommand("SetCalib_S30-40:"+addS4);
											Thread.sleep(10L);
											TempteratureActivity.sendCommand("SetCalib_S40-50:"+addS5);
											Thread.sleep(10L);
											TempteratureActivity.sendCommand("SetCalib_S50-60:"+addS6);
										} catch (Exception ex) {
											Log.e("thread-0", ex.toString());
										}
									}
								};
								Thread thread = new Thread(runnable, "thread-0");
								thread.start();
							} catch (Exception ex) {
								Log.e("Settings", ex.toString());
								bs = true;
							}
							// As in setEmissivy, bs is set only if starting the thread throws, so
							// the rows are rebuilt and the dialog closes without waiting for the
							// device.
							if (!bs) {
								settingItems.clear();
								settingItems.addAll(buildSettingItems(prefs,
										SettingActivity.this));
								settingAdapter.notifyDataSetChanged();
								dialog.dismiss();
							} else {
								rangeTitle.setText(R.string.setfail);
								rangeTitle.setVisibility(View.VISIBLE);
							}
						} else {
							rangeTitle.setText(R.string.noDeviceTip2);
							rangeTitle.setVisibility(View.VISIBLE);
						}
					} else {
						rangeTitle.setText(R.string.rangTip);
						rangeTitle.setVisibility(View.VISIBLE);
					}
				}
			});
			TextView cancelTextBtn = (TextView) dialogView.findViewById(R.id.cancelTextBtn);
			cancelTextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			Toast.makeText(this, getResources().getString(R.string.conndev), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the body/object picker and wires its two buttons here. On a change, a background
	 * thread sends the mode command, then finishes this activity and starts a new SettingActivity
	 * so the rows are built from the new state; meanwhile the row's value view is updated at once.
	 */
	public void showMeasureDialog(final TextView modeTV) {
		pickerBuilder = 	new CustomDialog.Builder(this, R.layout.measureobj);
		pickerBuilder.title=getResources().getString(R.string.measureObj);
		menuDialog = pickerBuilder.create();
		this.menuDialog.findViewById(R.id.bodyRadbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyApplication.helper.isConnected()) {
					if (CommonUtils.workMode != 0) {
						try {
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									try {
										CommonUtils.workModeChanged = true;
										TempteratureActivity.sendCommand("SetWorkMode:0");
										finish();
										Intent intent = new Intent(SettingActivity.this,SettingActivity.class);									
										startActivity(intent);
									} catch (Exception ex) {
									}
								}
							};
							Thread thread = new Thread(runnable, "thread-1");
							thread.start();
						} catch (Exception ex) {
							Log.e("Settings", ex.toString());
						}
						modeTV.setText(getResources().getString(R.string.bodyMode1));
					} else{
						Toast.makeText(SettingActivity.this, getResources().getString(R.string.currbody),  Toast.LENGTH_SHORT).show();
					}
					menuDialog.dismiss();
				} else {
					Toast.makeText(SettingActivity.this, getResources().getString(R.string.noDeviceTip2),  Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.menuDialog.findViewById(R.id.objRadbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MyApplication.helper.isConnected()) {
					if (CommonUtils.workMode != 1) {
						try {
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									try {
										CommonUtils.workModeChanged = true;
										TempteratureActivity.sendCommand("SetWorkMode:1");
										finish();
										Intent intent = new Intent(SettingActivity.this,SettingActivity.class);
										startActivity(intent);
									} catch (Exception ex) {
									}
								}
							};
							Thread thread = new Thread(runnable, "thread-2");
							thread.start();
						} catch (Exception ex) {
							Log.e("Settings", ex.toString());
						}
						modeTV.setText(getResources().getString(R.string.objMode1));
					} else {
						Toast.makeText(SettingActivity.this, getResources().getString(R.string.currobj),  Toast.LENGTH_SHORT).show();
					}
					menuDialog.dismiss();
				} else {
					Toast.makeText(SettingActivity.this, getResources().getString(R.string.noDeviceTip2),  Toast.LENGTH_SHORT).show();
				}
			}
		});
		menuDialog.show();
	}

	/**
	 * A plain AlertDialog showing the help_set text; its positive button has no listener, so
	 * pressing it only closes the dialog.
	 */
	public void showSetInfo(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		TextView textView = new TextView(this);
		textView.setText(getResources().getString(R.string.help_set));
		builder.setView(textView);
		String str = getResources().getString(R.string.help_close);
		builder.setPositiveButton(str, null);
		builder.create().show();
	}

	/**
	 * Confirmation for the value in pendingPattern: confirming stores it in "pattn", clears the
	 * data cache, raises patternChanged and restarts the app, while cancelling changes nothing.
	 */
	public final void showPatternDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.cusdialog);
		builder.title=getResources().getString(R.string.tishi);
		builder.message=getResources().getString(R.string.patterntip1);
		String yesString = getResources().getString(R.string.sure);
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("pattn", pendingPattern + "");
				prefEditor.putInt("pattn", pendingPattern);
				prefEditor.commit();
				CommonUtils.dataCache.clear();
				CommonUtils.patternChanged = true;
				dialog.dismiss();
				restartApp();
			}
		};
		builder.positiveText=yesString;
		builder.positiveListener=confirmListener;
		String nostr = getResources().getString(R.string.cancel);
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.negativeText=nostr;
		builder.negativeListener=cancelListener;
		builder.create().show();
	}

	/**
	 * Confirming commits unitIndex to "dw" before TempFileConverter starts, because the converter
	 * reads "dw" as the new unit to decide which way to convert. The progress dialog stays up
	 * until onPostExecute restarts the app.
	 */
	public final void showUnitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.cusdialog);
		builder.title=getResources().getString(R.string.tishi);
		builder.message=getResources().getString(R.string.unittishi);
		String yesString = getResources().getString(R.string.sure);
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefEditor.putInt("dw", unitIndex);
				prefEditor.commit();
				CommonUtils.dataCache.clear();
				dialog.dismiss();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(getResources().getString(R.string.loadingss));
				progressDialog.show();
				new TempFileConverter().execute();
			}
		};
		builder.positiveText=yesString;
		builder.positiveListener=confirmListener;
		String nostr = getResources().getString(R.string.cancel);
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.negativeText=nostr;
		builder.negativeListener=cancelListener;
		builder.create().show();
	}

	/**
	 * Click-handler form of the back key.
	 */
	public void pressBack(View view) {
		onBackPressed();
	}

	public void toWebPage(View view) {
		Intent intent = new Intent(this, WebOperateActivity.class);
		startActivity(intent);
	}

	/**
	 * Splits the installed packages into system ones (FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP set)
	 * and user ones, then posts what = 1 to messageHandler.
	 */
	public class InfoLoader extends Thread {
		public InfoLoader() {
		}
		@Override
		public void run() {
			packageList = getPackageManager().getInstalledPackages(
					PackageManager.GET_ACTIVITIES | PackageManager.GET_UNINSTALLED_PACKAGES);

			userPackages = new ArrayList<PackageInfo>();
			systemPackages = new ArrayList<PackageInfo>();
			for (int i = 0; i < packageList.size(); i++) {
				PackageInfo pi = packageList.get(i);
				int flags = pi.applicationInfo.flags;
				if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					systemPackages.add(pi);
				} else {
					userPackages.add(pi);
				}
			}
			Message msg = new Message();
			msg.what = 1;
			messageHandler.sendMessage(msg);
		}
	}
   
	// 记录间隔改变后停止定时测温, 测温界面恢复时按新的间隔重新开始
	public class RefreshTask extends AsyncTask<Object, Void, Object> {
		@Override
		public Object doInBackground(Object... params) {
			// shutdownNow also interrupts running tasks, unlike the plain shutdown in restartApp;
			// the null check covers a scheduler that was never created.
			if (CommonUtils.scheduler != null) {
				CommonUtils.scheduler.shutdownNow();
			}
			return null;
		}
	}

	// 按新的温度单位换算已保存的记录文件
	public class TempFileConverter extends AsyncTask<Object, Void, Object> {
		public TempFileConverter() {
		}
		@Override
		public Object doInBackground(Object... params) {
			// sb is one buffer reused for every file and emptied after each, whether the rewrite
			// succeeded or not.
			StringBuilder sb = new StringBuilder();
			// Only files inside the first-level subdirectories of the record root are converted;
			// files directly in the root are skipped.
			File root = new File(CommonUtils.getDailyPath(5, ""));
			if (root.exists()) {
				File[] fs = root.listFiles();
				if (fs != null && fs.length != 0) {
					for (File fd : fs) {
						if (fd.isDirectory()) {
							File[] fs1 = fd.listFiles();
							if (fs1 != null && fs1.length != 0) {
							for (File fil : fs1) {
								try {
									FileInputStream fis = new FileInputStream(fil);
									BufferedReader br 
									= new BufferedReader(new InputStreamReader(fis, "GBK"));
									double tn = 0;
									// Each line passes through the shared CommonUtils.currentLine.
									// Only lines that contain "-" are kept, so any other line is
									// left out of the rewritten file.
									while (((CommonUtils.currentLine = br.readLine()) != null) ) {
										if(CommonUtils.currentLine.contains("-")){
											// The number is taken from between the last space and
											// the last "-". For a line ending " 98.6-…" with "dw"
											// now 1, it becomes round2((98.6-32)/1.8) ≈ 37.0;
											// otherwise a Celsius value becomes 32 + value*1.8.
											// The text before and after the number is kept.
											double dou = Double.parseDouble(CommonUtils.currentLine.substring(
													CommonUtils.currentLine.lastIndexOf(" ") + 1, CommonUtils.currentLine.lastIndexOf("-")));
											if (prefs.getInt("dw", 1) == 1){
												tn = CommonUtils.round2((dou - 32) / 1.8);
											}else{
												tn = CommonUtils.round2(32 + dou * 1.8);
											}
											sb.append(CommonUtils.currentLine.substring(0, CommonUtils.currentLine.lastIndexOf(" ") + 1) + tn
													+ CommonUtils.currentLine.substring(CommonUtils.currentLine.lastIndexOf("-")) + "\n");
										}
									}
									br.close();
									// The file is read fully and closed before it is reopened for
									// writing, since FileOutputStream truncates it. The text is
									// written back in GBK, the charset it was read with.
									FileOutputStream fos = new FileOutputStream(fil);
									fos.write(sb.toString().getBytes("GBk"));
									fos.flush();
									fos.close();
									sb.delete(0, sb.length());
								} catch (Exception ex) {
									// This file stays as it was and its lines are not carried into the next one
									sb.delete(0, sb.length());
								}
							}
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			restartApp();
		}
	}
}
