/*
 * Lists the files of a log directory, found through CommonUtils.getDailyPath(5, logDir), by name
 * in a ListView. Tapping a row opens InfoShowActivity with the file name and op 1. Each row's
 * delete button asks for confirmation in a CustomDialog, deletes the path from getDailyPath(1,
 * name) and rebuilds the list. logItems is the one list shared by loadLogs and the adapter, so it
 * is cleared and refilled in place rather than replaced. When the starting intent carries rotation
 * 1, the log layout is shown first and swapped for the title and list 900 ms later.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.settings.listeners.FileTreeOrientationListener;
import app.dialog.CustomDialog;
import app.state.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileTreeActivity extends Activity {
	public ListView fileList;
	public String logDir;
	/**
	 * The SimpleAdapter keeps a reference to this list, so assigning a new list would leave the
	 * adapter showing the old one.
	 */
	public List<Map<String, Object>> logItems = new ArrayList<Map<String, Object>>();
	public SimpleAdapter logAdapter;
	public SharedPreferences pref;
	public File[] logFiles;
	List<String> list = new ArrayList<String>();
	public int rotationFlag = 0;
	public OrientationEventListener listener;
	public RelativeLayout titleLayout;
	public LinearLayout logLayout;
	public Handler handler = new Handler();
	public File file;

	public void deleteLog(View view) {
		// The button's parent is its row, so the name is read from that row's logName view rather
		// than from a list position.
		TextView logName = (TextView) ((View) view.getParent())
				.findViewById(R.id.logName);
		final String name = logName.getText().toString().trim();

		// 定义对话框
		final CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(
				this, R.layout.cusdialog);
		dialogBuilder.message = this.getResources().getString(R.string.ok5) + name
				+ this.getResources().getString(R.string.ok4);
		dialogBuilder.title = this.getResources().getString(R.string.tishi);
		dialogBuilder.positiveText = this.getResources().getString(R.string.sure);
		dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed only when deletion reports success; otherwise it stays
				// open and the list is unchanged. The list is cleared before loadLogs because
				// loadLogs appends, and without the clear every entry would appear twice.
				boolean result = CommonUtils.deletePath(CommonUtils
						.getDailyPath(1, name));
				if (result) {
					logItems.clear();
					loadLogs();
					logAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		};
		dialogBuilder.negativeText = this.getResources().getString(R.string.cancel);
		dialogBuilder.negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		};
		dialogBuilder.create().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_tree);

		fileList = (ListView) this.findViewById(R.id.expand);

		titleLayout = (RelativeLayout) this.findViewById(R.id.file_title);
		logLayout = (LinearLayout) this
				.findViewById(R.id.LinearLayout_log_01);

		// Enabled here and disabled in onDestroy, so orientation events stop when the activity is
		// destroyed.
		listener = new FileTreeOrientationListener(this, this);
		listener.enable();
		if (rotationFlag == 0) {
			// A rotation extra of 1 hides the title and list behind the log layout until the
			// delayed task below restores them.
			if (this.getIntent().getExtras().getInt("rotation") == 1) {
				titleLayout.setVisibility(View.GONE);
				fileList.setVisibility(View.GONE);
				logLayout.setVisibility(View.VISIBLE);
				rotationFlag++;
			}
		}

		LinearLayout ly = (LinearLayout) findViewById(R.id.fileLayout);

		pref = getSharedPreferences("set", MODE_PRIVATE);
		pref.edit();

		MyApplication.activities.add(this);

		// The list is filled before the adapter is created, so the first draw already shows the
		// entries.
		loadLogs();
		logAdapter = new SimpleAdapter(this, logItems, R.layout.logitem,
				new String[] { "logname" }, new int[] { R.id.logName });
		fileList.setAdapter(logAdapter);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i,
					long id) {
				// Position i indexes logItems directly, which holds because the adapter was built
				// on that same list.
				String logName = logItems.get(i).get("logname").toString();
				Intent intent = new Intent(FileTreeActivity.this,
						InfoShowActivity.class);
				intent.putExtra("name", logName);
				intent.putExtra("op", 1);
				FileTreeActivity.this.startActivity(intent);
			}
		});

		// Runs 900 ms after onCreate regardless of the extra and restores the normal title and
		// list.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				titleLayout.setVisibility(View.VISIBLE);
				fileList.setVisibility(View.VISIBLE);
				logLayout.setVisibility(View.GONE);

			}
		}, 900);

	}

	@Override
	public void onDestroy() {
		MyApplication.activities.remove(this);
		listener.disable();
		super.onDestroy();
	}

	public final void loadLogs() {
		try {
			// Appends one map per directory entry, with its name under "logname", the key the
			// adapter binds to logName. A missing directory leaves the list as it was. Any
			// exception while listing, such as from a null listing, shows the permission tip.
			File logDirFile = new File(CommonUtils.getDailyPath(5, logDir));
			if (logDirFile.exists()) {
				logFiles = logDirFile.listFiles();
				for (int i = 0; i < logFiles.length; i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("logname", logFiles[i].getName());
					logItems.add(item);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, R.string.permiss_tip, Toast.LENGTH_LONG)
					.show();
		}
	}

	public void pressBack(View view) {
		this.onBackPressed();
	}

	public void toWebPage(View view) {
		startActivity(new Intent(this, WebOperateActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "打印");
		menu.add(Menu.FIRST, Menu.FIRST + 1, Menu.FIRST + 1, "打开");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The first item does nothing but still reports the selection as handled. The second sends
		// an ACTION_VIEW for the URI of the file field, typed text/plain, in a new task.
		switch (item.getItemId()) {
		case Menu.FIRST:
			break;
		case Menu.FIRST + 1:
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "text/plain");
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
