/*
 * Creates one entry in the category given by the op extra: the user types a name and may choose a
 * picture, and addDetailInfo stores a SensorInfo through ConfigManager and closes the screen.
 * addImageIcon opens a popup whose grids and buttons get listeners built with this activity.
 * pickImage and takePhoto launch the gallery and camera under request codes 1 and 2, and
 * onActivityResult decodes the result into iconView and sets hasPicture. photoName carries the
 * camera file name from takePhoto to onActivityResult.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import d.b.c.m.t;
import app.settings.listeners.AddInfoTakePhotoListener;
import app.settings.listeners.AddInfoPickImageListener;
import app.settings.listeners.AddInfoEnvirGridClickListener;
import app.settings.listeners.AddInfoPeopleGridClickListener;
import app.settings.listeners.AddInfoOtherGridClickListener;
import app.adapter.GridIconAdapter;
import app.model.SensorInfo;
import app.state.CommonUtils;
import app.state.ConfigManager;

import java.io.File;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AddInfoActivity extends Activity{
	
	public ImageView iconView;
	public EditText nameEdit;
	public Bitmap pickedBitmap;
	public PopupWindow popup;
	
	/**
	 * Set by onActivityResult after a successful decode and read by addDetailInfo; nothing resets
	 * it, so it stays true for the life of the screen.
	 */
	public boolean hasPicture = false;
	
	public GridView peopleGrid, envirGrid, otherGrid;
	public List<Integer> peopleIcons = new ArrayList<Integer>();
	public List<Integer> envirIcons = new ArrayList<Integer>();
	public List<Integer> otherIcons = new ArrayList<Integer>();
	public ConfigManager dbHelper = null;
	public int operation;
	public String hint;
	@SuppressWarnings("unused")
	public SharedPreferences prefs;
	/**
	 * Written by takePhoto and read back in onActivityResult to locate the camera's output file;
	 * it stays empty until a photo is requested.
	 */
	public String photoName="";
	public String nameText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_info);
		MyApplication.activities.add(this);
		// The intent must carry extras; a missing "op" reads as 0 and a missing "tishi" as null,
		// which is then stored as the entry's passTip.
		operation = this.getIntent().getExtras().getInt("op");
		hint = this.getIntent().getExtras().getString("tishi");
		dbHelper = new ConfigManager(this);
		prefs = getSharedPreferences("set", MODE_PRIVATE);
		prefs.edit();
		
		initViews();
	}
	
	public void initViews(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.add_layout);
		iconView = (ImageView) findViewById(R.id.imgeIcon);
		
		nameEdit = (EditText) findViewById(R.id.add_name);
		
		//创建图片存放文件夹
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File userPhoto = new File("/sdcard/Picture/");
			if(!userPhoto.exists()){
				userPhoto.mkdirs();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onDestroy() {
		MyApplication.activities.remove(this);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void pressBack(View view){
		finish();
	}
	
	public void showHelpInfo(View view){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.help_info));
		builder.setMessage(this.getResources().getString(R.string.add_help));
		builder.setPositiveButton(this.getResources().getString(R.string.help_close), null);
		builder.create().show();
	}
	
	/**
	 * 添加详细信息
	 * @param view
	 */
	public void addDetailInfo(View view){
		nameText = nameEdit.getText().toString();
		SensorInfo info = new SensorInfo();
		if(!TextUtils.isEmpty(nameText)){
			// getBytes() uses the platform default charset, UTF-8 on Android, so 48 ASCII
			// characters pass but 17 Chinese characters (51 bytes) do not.
			if(nameText.getBytes().length <= 48){  //不超过48字节
				// findByName takes only the name, so a name already used in any category is
				// refused; CategoryActivity later finds the entry again by this name.
				if(dbHelper.findByName(nameText) == null){  //名称未被使用
					info.cid = operation;
					info.name = nameText;
					info.date = CommonUtils.currentDate;
					info.time = CommonUtils.currentTime;
					info.passTip = hint;
					// With a picture, the image is written under the entry's name and info.image
					// holds its path; without one, icon is "0".
					if(hasPicture){  //选择了图片
						info.image = CommonUtils.saveViewAsImage(info.name, iconView);}
					else {  //未选择图片，提示图片
						info.image = "0";
					}
					
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						// The folder path is derived from the category and the name;
						// CategoryActivity deletes the same path when the entry is removed.
						File folder = new File(CommonUtils.getDailyPath(operation, nameText));
						if(!folder.exists()){
							folder.mkdirs();
						}
					}
					
					if(dbHelper.insert(info)){  //添加成功
						finish();
					}else {
						Toast.makeText(this, this.getResources().getString(R.string.add_fail), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(this, this.getResources().getString(R.string.name_ovl), Toast.LENGTH_SHORT).show();
				}					
			}else {
				Toast.makeText(this, this.getResources().getString(R.string.name_formate), Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this, this.getResources().getString(R.string.name_null), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * show popup window with icons
	 */
	public void addImageIcon(View view){
		
		View layout = LayoutInflater.from(this).inflate(R.layout.activity_image, null);
		popup = new PopupWindow(layout, 
								LinearLayout.LayoutParams.MATCH_PARENT, 
								LinearLayout.LayoutParams.MATCH_PARENT, true);
		
		peopleGrid = (GridView)layout.findViewById(R.id.people_grid);
		envirGrid = (GridView)layout.findViewById(R.id.envir_grid);
		otherGrid = (GridView)layout.findViewById(R.id.other_grid);
		
		//add icons
		peopleIcons.clear();
		// The icon lists are fields and the popup can be opened again, so they are cleared before
		// refilling; otherwise each opening would append the icons once more.
		envirIcons.clear();
		otherIcons.clear();
		peopleIcons.add(R.drawable.image_people_1);
		peopleIcons.add(R.drawable.image_people_2);
		peopleIcons.add(R.drawable.image_people_3);
		peopleIcons.add(R.drawable.image_people_4);
		peopleIcons.add(R.drawable.image_people_5);
		peopleIcons.add(R.drawable.image_people_6);
		peopleIcons.add(R.drawable.image_people_7);
		peopleIcons.add(R.drawable.image_people_8);
		
		envirIcons.add(R.drawable.image_envir_1);
		envirIcons.add(R.drawable.image_envir_2);
		envirIcons.add(R.drawable.image_envir_3);
		envirIcons.add(R.drawable.image_envir_4);
		envirIcons.add(R.drawable.image_envir_5);
		envirIcons.add(R.drawable.image_envir_6);
		
		otherIcons.add(R.drawable.image_other_1);
		otherIcons.add(R.drawable.image_other_2);
		otherIcons.add(R.drawable.image_other_3);
		
		GridIconAdapter peopleAdapter = new GridIconAdapter(this, peopleIcons);
		GridIconAdapter envirAdapter = new GridIconAdapter(this, envirIcons);
		GridIconAdapter otherAdapter = new GridIconAdapter(this, otherIcons);
		peopleGrid.setAdapter(peopleAdapter);
		envirGrid.setAdapter(envirAdapter);
		otherGrid.setAdapter(otherAdapter);
		
		Button localPic = (Button)layout.findViewById(R.id.local_pic);
		Button takePic = (Button)layout.findViewById(R.id.take_pic);
		
		localPic.setOnClickListener(new AddInfoPickImageListener(this));
		takePic.setOnClickListener(new AddInfoTakePhotoListener(this));
		envirGrid.setOnItemClickListener(new AddInfoEnvirGridClickListener(this));
		peopleGrid.setOnItemClickListener(new AddInfoPeopleGridClickListener(this));
		otherGrid.setOnItemClickListener(new AddInfoOtherGridClickListener(this));
		
		popup.setBackgroundDrawable(new BitmapDrawable());
		// The popup fills the screen and is focusable (the true argument); onActivityResult
		// dismisses it once a picture has been decoded.
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		
	}
	
	public final void pickImage(){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, 1);
	}
	
	public final void takePhoto(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IROTG'_yyyyMMdd_HHmmss");
		photoName = dateFormat.format(date) + ".png";
		// The camera writes its image to this file instead of returning it in the intent, which is
		// why request 2 reads the file by path and ignores data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File("/sdcard/Picture/", photoName)));
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; only a non-null data intent is handled, and hasPicture is set
		// only once a picture has been decoded.
		if(requestCode == 1){  //相册
			if(data != null){
				Uri phoUri = data.getData();
				ContentResolver resolver = getContentResolver();
				try {
					InputStream phoStream = resolver.openInputStream(phoUri);
					pickedBitmap = BitmapFactory.decodeStream(phoStream);
					phoStream.close();
					if(pickedBitmap != null){
						hasPicture = true;
						// The target is half the picked image's width and height; raty from t.a is
						// then used as an integer divisor of both dimensions.
						int dstWidth = (int) (pickedBitmap.getWidth() * 0.5);
						int dstHeight = (int) (pickedBitmap.getHeight() * 0.5);
						int raty = t.a(pickedBitmap.getWidth(), 
									pickedBitmap.getHeight(), dstWidth, dstHeight);

						Bitmap scaledBitmap = t.a(pickedBitmap, pickedBitmap.getWidth()/raty, 
								pickedBitmap.getHeight()/raty);
						
						// The source bitmap is recycled only after t.a has returned scaledBitmap;
						// from here pickedBitmap refers to a recycled bitmap while iconView shows
						// scaledBitmap.
						pickedBitmap.recycle();
						iconView.setImageBitmap(scaledBitmap);
						popup.dismiss();
					}
					
				}catch (Exception e) {
					// Any exception from opening, decoding or closing the stream ends here with
					// the reselect toast, and hasPicture keeps its earlier value.
					Toast.makeText(this, this.getResources().getString(R.string.reselect),
					Toast.LENGTH_SHORT).show();
				}
			}
		}else if(requestCode == 2){  //拍照
			// Relies on photoName still holding the value takePhoto set; decodeFile returns null
			// when no file was written there.
			String photoPath = "/sdcard/Picture/"+photoName;
			Bitmap phoBitmap = BitmapFactory.decodeFile(photoPath);
			if(phoBitmap != null){
				// Set only for a decoded shot, not when the camera was cancelled.
				hasPicture = true;
				// Camera shots are measured against a fixed 500 by 600 target instead of half
				// size, and here pickedBitmap keeps the displayed bitmap.
				int dstWidth = 500;
				int dstHeight = 600;
				int raty = t.a(phoBitmap.getWidth(), 
						 	  phoBitmap.getHeight(), dstWidth, dstHeight);
				
				pickedBitmap = t.a(phoBitmap, phoBitmap.getWidth()/raty, 
						 phoBitmap.getHeight()/raty);
				
				phoBitmap.recycle();
				iconView.setImageBitmap(pickedBitmap);
				
				popup.dismiss();
			}
		}else {
			Toast.makeText(this, this.getResources().getString(R.string.reselect), 
			Toast.LENGTH_SHORT).show();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
   public void toWebPage(View v){
    	startActivity(new Intent(this, WebOperateActivity.class));
    }
}
