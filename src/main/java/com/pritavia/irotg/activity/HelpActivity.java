/*
 * Shows the help layout and closes when pressBack runs. The screen adds itself to
 * MyApplication.activities in onCreate.
 */
package com.pritavia.irotg.activity;

import android.os.Bundle;
import android.view.View;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

/**
 * 帮助界面: shows the help text.
 */
public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        MyApplication.activities.add(this);
    }

    public void pressBack(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Removes the entry added in onCreate before the activity is torn down, so the shared list
        // drops this screen.
        MyApplication.activities.remove(this);
        super.onDestroy();
    }
}
