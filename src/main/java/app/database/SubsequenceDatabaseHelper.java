/*
 * Creates the subsequences.db SQLite file with one subsequence table holding cid, name, image,
 * remoteuser, remotepass and passTishi per row.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SubsequenceDatabaseHelper extends SQLiteOpenHelper {

	public SubsequenceDatabaseHelper(Context context ) {
		super(context, "subsequences.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table subsequence(_id integer primary key autoincrement,cid integer,name,image,remoteuser,remotepass,passTishi);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table first, so every stored row is lost and the new table
		// starts empty.
		db.execSQL("drop table subsequence");
		db.execSQL("create table subsequence(_id integer primary key autoincrement,cid integer,name,image,remoteuser,remotepass,passTishi);");
		
	}

}
