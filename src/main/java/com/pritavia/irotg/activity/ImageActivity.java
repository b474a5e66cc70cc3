/*
 * Shows three grids of built-in drawable icons (people, environment and other), each fed by its
 * own GridIconAdapter. The screen background is chosen from the "set" preferences on every resume.
 * The activity registers itself in MyApplication.activities in onCreate and removes itself in
 * onDestroy.
 */
package com.pritavia.irotg.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pritavia.irotg.R;
import com.pritavia.irotg.util.MyApplication;

import app.adapter.GridIconAdapter;
import app.state.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends Activity{
	public GridView peopleGrid;
	public GridView envirGrid;
	public GridView otherGrid;
	public SharedPreferences pref;
	/**
	 * The lists start empty for each new instance; onCreate then adds eight people, six
	 * environment and three other drawables.
	 */
	public List<Integer> peopleImages = new ArrayList<Integer>();
	public List<Integer> envirImages = new ArrayList<Integer>();
	public List<Integer> otherImages = new ArrayList<Integer>();
	public LinearLayout imageLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		MyApplication.activities.add(this);
		// pref is only read, by onResume, to pick the background.
		pref = getSharedPreferences("set", MODE_PRIVATE);
		imageLayout = (LinearLayout) findViewById(R.id.image_layout);
		peopleGrid = (GridView) this.findViewById(R.id.people_grid);
		envirGrid = (GridView) this.findViewById(R.id.envir_grid);
		otherGrid = (GridView) this.findViewById(R.id.other_grid);

		peopleImages.add(R.drawable.image_people_1);
		peopleImages.add(R.drawable.image_people_2);
		peopleImages.add(R.drawable.image_people_3);
		peopleImages.add(R.drawable.image_people_4);
		peopleImages.add(R.drawable.image_people_5);
		peopleImages.add(R.drawable.image_people_6);
		peopleImages.add(R.drawable.image_people_7);
		peopleImages.add(R.drawable.image_people_8);

		envirImages.add(R.drawable.image_envir_1);
		envirImages.add(R.drawable.image_envir_2);
		envirImages.add(R.drawable.image_envir_3);
		envirImages.add(R.drawable.image_envir_4);
		envirImages.add(R.drawable.image_envir_5);
		envirImages.add(R.drawable.image_envir_6);

		otherImages.add(R.drawable.image_other_1);
		otherImages.add(R.drawable.image_other_2);
		otherImages.add(R.drawable.image_other_3);

		// Each grid gets its own adapter over its own list, so changing one list affects only its
		// grid.
		GridIconAdapter peopleAdapter = new GridIconAdapter(this, peopleImages);
		GridIconAdapter envirAdapter = new GridIconAdapter(this, envirImages);
		GridIconAdapter otherAdapter = new GridIconAdapter(this, otherImages);
		peopleGrid.setAdapter(peopleAdapter);
		envirGrid.setAdapter(envirAdapter);
		otherGrid.setAdapter(otherAdapter);

	}
	
	@Override
	public void onDestroy() {
		// Removal balances the add in onCreate, so the shared list does not keep a destroyed
		// activity.
		MyApplication.activities.remove(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Runs on every resume rather than once in onCreate, so a background choice stored while
		// this screen was covered shows when it returns. The four main_bg drawables are passed
		// along with the preferences.
		CommonUtils.setBackgroundByPref(imageLayout, pref, R.drawable.main_bg0,
				R.drawable.main_bg1, R.drawable.main_bg2, R.drawable.main_bg3);
		super.onResume();
	}

}
