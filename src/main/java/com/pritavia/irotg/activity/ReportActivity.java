/*
 * Shows a measurement report whose text arrives in the basedata extra, and offers a remarks dialog
 * and a jump to the measured person's records. onCreate also sets CommonUtils.lowLimit to -45.0
 * and highLimit to 125.0, then fills the report text through initViews.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.database.SubsequenceDatabaseHelper;
import app.state.CommonUtils;

/**
 * 测温报告界面
 */
public class ReportActivity extends Activity{

    public TextView reportTempView;
    public CharSequence remarkItems[];
    public String baseData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        MyApplication.activities.add(this);
        getSharedPreferences("set", MODE_PRIVATE);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.report_layout);
        // The starting intent must carry extras; a missing basedata key gives null and the report
        // text then shows empty.
        Bundle bundle = this.getIntent().getExtras();
        baseData = bundle.getString("basedata");
        SubsequenceDatabaseHelper subsequenceDatabaseHelper = new SubsequenceDatabaseHelper(this);
        CommonUtils.lowLimit = -45.0;
        CommonUtils.highLimit = 125.0;
        initViews();
    }

    @Override
    public void onDestroy() {
        // Pairs with the add in onCreate so the shared activity list drops this screen once it is
        // destroyed.
        MyApplication.activities.remove(this);
        super.onDestroy();
    }

    /**
     * 初始化界面元素
     */
    public void initViews(){
        reportTempView = (TextView)findViewById(R.id.report_temp);
        TextView rangeView = (TextView)findViewById(R.id.range);
        TextView suggestView = (TextView)findViewById(R.id.suggest);
        reportTempView.setText(baseData);
        // friendlyReminder reads remarkItems, so initViews must run before that button can be
        // used.
        remarkItems = getResources().getTextArray(R.array.remark_items);
    }

    /**
     * 页面切换
     * @param view
     */
    public void againRemark(View view){
        // the measuring screen that opened this report is below it and goes on measuring
        ReportActivity.this.finish();
    }

    /**
     * 点击温馨提示字体
     * @param view
     */
    public void friendlyReminder(View view) {
        // Each tap builds a new dialog: a white vertical container wraps a ListView of
        // remark_items, and the positive button has no listener, so pressing it only dismisses the
        // dialog.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // 构造选项对话框并且配置属性
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        ListView listView = new ListView(this);
        ArrayAdapter<CharSequence> remarkItemsAdapter =
                new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, remarkItems);
        listView.setAdapter(remarkItemsAdapter);
        linearLayout.addView(listView);
        alertDialogBuilder.setView(linearLayout);
        alertDialogBuilder.setPositiveButton("我知道了", null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        // Finishes directly instead of calling super.
        ReportActivity.this.finish();
    }

    public void showPersonInfo(View view) {
        // The records of the entry just measured (op 4, base): InfoShowActivity reads its info rows.
        startActivity(new Intent(ReportActivity.this,InfoShowActivity.class)
                .putExtra("name", CommonUtils.currentName).putExtra("op", 4)
                .putExtra("sid", getIntent().getIntExtra("sid", 0)));
        // sid is copied from this screen's own intent, 0 if absent; the report then finishes so
        // the info screen does not return to it.
        ReportActivity.this.finish();
    }
}
