/*
 * Grid screen for one category, chosen by the op extra: loadItems turns the category's SensorInfo
 * entries into icon and name maps and appends an add tile last. Tapping the last tile opens
 * AddInfoActivity and tapping any other opens TempteratureActivity for that entry; either way this
 * screen finishes. A long press asks for confirmation, then deletes the entry's record, its
 * picture file and its daily folder and rebuilds the grid.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.adapter.UserListAdapter;
import app.database.InfoDatabaseHelper;
import app.model.SensorInfo;
import app.state.CommonUtils;
import app.state.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends Activity implements
								AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	public LinearLayout categoryLayout;
	public UserListAdapter adapter;
	public GridView gridView = null;
	/**
	 * Shared with adapter; the add tile is always the last element, which both click handlers rely
	 * on by comparing position with getCount()-1.
	 */
	public List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
	public ConfigManager dbHelper = null;
	public int operation;
	public SharedPreferences prefs;
	
	/**
	 * Appends to items without clearing, so a rebuild must clear the list first, as the delete
	 * path does.
	 */
	public final void loadItems(){
		List<SensorInfo> infos = dbHelper.findByCid(operation);
		for(int i=0 ; i<infos.size(); i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("ico", infos.get(i).image);
			item.put("name", infos.get(i).name);
			items.add(item);
		}
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("ico", "add");
		item.put("name", this.getResources().getString(R.string.add));
		items.add(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		MyApplication.activities.add(this);
		operation = this.getIntent().getExtras().getInt("op");
		dbHelper = new ConfigManager(this);
		new InfoDatabaseHelper(this);
		prefs = getSharedPreferences("set", MODE_PRIVATE);
		categoryLayout = (LinearLayout)findViewById(R.id.category_layout);
		
		loadItems();
		
		gridView = (GridView) findViewById(R.id.gridView);
		ImageView view = (ImageView)findViewById(R.id.grid_ico);  //加减号图片
		adapter = new UserListAdapter(this, items);
		adapter.layout = R.layout.griditem;  // tiles without the user list's buttons
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //设置按钮选中的背景
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		MyApplication.activities.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Applied in onResume rather than onCreate so the background follows the current "set"
		// preferences each time the screen returns.
		CommonUtils.setBackgroundByPref(categoryLayout, prefs, 
				R.drawable.main_bg0, 
				R.drawable.main_bg1,
				R.drawable.main_bg2,
				R.drawable.main_bg3);
		super.onResume();
	}
	
	public void pressBack(View view){
		onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Positions match items, so the last position is the add tile; the new entry joins this
		// category through the op extra.
		if(position == parent.getCount()-1){
			Intent intent = new Intent(this, AddInfoActivity.class);
			intent.putExtra("op", operation);
			startActivity(intent);
		}else{
			TextView textView = (TextView) view.findViewById(R.id.itemName);   //获取被单击的图片名称
			String name = textView.getText().toString();				 //选定目标名称
			
			// The entry is found again by the tile's displayed name; AddInfoActivity refuses any
			// name findByName already returns, so the name identifies one entry.
			SensorInfo info = dbHelper.findByName(name);
			Intent intent = new Intent(this, TempteratureActivity.class);
			intent.putExtra("sid", info.id);
			intent.putExtra("op", operation);
			intent.putExtra("name", name);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								int position, long id) {
		// The add tile (last position, as in onItemClick) is no entry and cannot be deleted.
		if(position == parent.getCount()-1){
			return true;
		}
		TextView textView = (TextView) view.findViewById(R.id.itemName);   //获取被单击的图片名称
		final String name = textView.getText().toString();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.delete));
		builder.setMessage(this.getResources().getString(R.string.delete_sure) + name + "?");
		builder.setPositiveButton(this.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The picture path is read first, while the record still exists.
				String candelIco = dbHelper.findByName(name).image;
				
				boolean recordDeleted = dbHelper.deleteById(dbHelper.findByName(name).id);
				boolean pictureDeleted = false;//标记用户照片是否删除成功
				
				// Takes the file name between the last '/' and the last '.', e.g.
				// "/sdcard/Picture/zwtp.png" gives "zwtp"; that image is never deleted.
				// A picture without an extension (the default "0") has no file to delete.
				int dot = candelIco.lastIndexOf(".");
				String iconName = dot < 0 ? "zwtp" : candelIco.substring(candelIco.lastIndexOf("/")+1, dot);
				if(!"zwtp".equals(iconName)){  //删除用户图片
					File file = new File(candelIco);
					if(file.exists() && file.isFile()){
						pictureDeleted = file.delete();
					}else {
						pictureDeleted = true;
					}
				}else {
					pictureDeleted = true;
				}
				
				// The grid is rebuilt only when the record, the picture and the daily folder are
				// all removed; any failing step falls through to the delete_fail toast, possibly
				// after the record is already gone.
				if(recordDeleted && pictureDeleted){  //删除数据库记录和用户图片成功
					if(deletePath(CommonUtils.getDailyPath(operation, name))){  //每日的数据已清除 
						items.clear();   //不清理，原来的gridView不会改变
						loadItems();
						adapter.notifyDataSetChanged();
						return;
					}
				}
				Toast.makeText(CategoryActivity.this, 
						CategoryActivity.this.getResources().getString(R.string.delete_fail), 
						Toast.LENGTH_LONG).show();
			}
		});
		builder.setNegativeButton(this.getResources().getString(R.string.cancel), null);
		builder.create().show();
		return true;
	}
	
	/**
	 * Removes a file, or a directory one level deep: files directly inside are deleted, then the
	 * directory itself. A missing path or any directory yields true; other paths yield false.
	 */
	public final boolean deletePath(String path){   //删除路径下的文件信息
		
		File file = new File(path);
		
		if(!file.exists()){
			return true;
		}
		
		if(file.isFile()){
			file.delete();
		}
		
		if(file.isDirectory()){
			File[] files = file.listFiles();  //获取路径下的所有文件
			
			if(files == null || files.length == 0){
				file.delete();
				return true;
			}else {
				for(File f : files){
					if(f.isFile()){
						f.delete();  //删除文件
					}
				}
				file.delete();
				return true;
			}
		}
		return false;
	}
	
    public void toWebPage(View v){
    	startActivity(new Intent(this, WebOperateActivity.class));
    }
}
