/*
 * Debug screen with two click handlers. add parses the four text fields and inserts one row with
 * sid fixed at 9999. find prints each record that DbHelper.getInfoList() returns. Both use the
 * same dbHelper field, so a row added here appears on the next find.
 */
package com.pritavia.irotg;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.model.SensorRecord;
import app.state.DbHelper;

import java.util.List;

/**
 * Debug screen that writes one row into the "info" table by hand and lists what
 * DbHelper.getInfoList() returns.
 */
public class TestActivity extends Activity {
	
	public EditText yearEdit;
	public EditText monthEdit;
	public EditText dayEdit;
	public EditText dataEdit;
	public TextView resultView ;
	public DbHelper dbHelper = new DbHelper(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		yearEdit = (EditText)findViewById(R.id.yearEdit);
		monthEdit = (EditText)findViewById(R.id.monthEdit);
		dayEdit = (EditText)findViewById(R.id.dayEdit);
		dataEdit = (EditText)findViewById(R.id.dataEdit);
		resultView = (TextView)findViewById(R.id.text);
	}
       public void add(View view){
    	   	// Each field must hold text that Integer.parseInt or Double.parseDouble accepts; year,
    	   	// month and day are stored as separate integer columns.
    	   	int year = Integer.parseInt(yearEdit.getText().toString());
	        int month = Integer.parseInt(monthEdit.getText().toString());
	        int day = Integer.parseInt(dayEdit.getText().toString());
	        double data = Double.parseDouble(dataEdit.getText().toString());
    	   
			SQLiteDatabase db = dbHelper.dbHelper.getWritableDatabase();
        	ContentValues values = new ContentValues();          
        	// Every row written here gets sid 9999, and time and address are stored as SQL NULL
        	// through the explicit null puts.
        	values.put("sid", 9999);
			values.put("data", data);  //温度
			values.put("year", year);
			values.put("month", month);
			values.put("day",day );
			values.put("time",(String) null);
			values.put("address",(String) null);
		
			// SQLiteDatabase.insert returns the new row id, or -1 on failure. The database is
			// closed right after this single insert, and a failed insert shows no message.
			long id = db.insert("info", null, values);
			db.close();
			
			if(id!=-1){
				Toast.makeText(this,"添加成功" ,Toast.LENGTH_SHORT).show();
			}
       }
       public void find(View view){
    	  List<SensorRecord> list =  dbHelper.getInfoList();
    	  // Appends to resultView without clearing it, so pressing find twice lists every row
    	  // twice; each line reads month-day-sid-data.
    	  for(int i=0; i<list.size();i++){
    		  resultView.append(list.get(i).month+"-"+list.get(i).day+"-"+list.get(i).sid+"-"+list.get(i).data+"\n");
    	  }
       }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test, menu);
		return true;
	}

}
