/*
 * Creates the infos.db SQLite file with one info table, one row per stored reading with sensor id,
 * value, date parts, time and address; an upgrade drops and recreates the table, losing every row.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InfoDatabaseHelper extends SQLiteOpenHelper {

	public InfoDatabaseHelper(Context context ) {
		super(context, "infos.db", null, 1);
		
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// time and address are declared without a type, so SQLite stores them with no type
		// affinity.
		db.execSQL("create table info(_id integer primary key autoincrement,sid integer,data double,year integer,month integer,day integer,time,address);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table info");
		db.execSQL("create table info(_id integer primary key autoincrement,sid integer,data double,year integer,month integer,day integer,time,address);");
		
	}

}
