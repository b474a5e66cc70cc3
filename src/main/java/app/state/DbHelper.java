/*
 * Reads every row of the "info" table through InfoDatabaseHelper into SensorRecord objects,
 * opening a readable database for the call and closing the cursor and database before returning
 * the list.
 */
package app.state;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.InfoDatabaseHelper;
import app.model.SensorRecord;

import java.util.ArrayList;
import java.util.List;

public class DbHelper {
    public InfoDatabaseHelper dbHelper; // 数据库帮助类

    public DbHelper(Context context) {
        dbHelper = new InfoDatabaseHelper(context);

    }

    /**
     * 取得信息列表
     */
    public List<SensorRecord> getInfoList() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<SensorRecord> list = new ArrayList<SensorRecord>();
        // No selection or ordering is given, so all rows are returned in whatever order the query
        // yields; the list is empty when the table is.
        Cursor cursor = database.query("info", null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            SensorRecord record = new SensorRecord();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int sid = cursor.getInt(cursor.getColumnIndex("sid"));
            double data = cursor.getDouble(cursor.getColumnIndex("data"));
            int year = cursor.getInt(cursor.getColumnIndex("year"));
            int month = cursor.getInt(cursor.getColumnIndex("month"));
            int day = cursor.getInt(cursor.getColumnIndex("day"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            record.year = year;
            record.month = month;
            record.day = day;
            // time and address go through setters while the other values are assigned to fields
            // directly.
            record.setTime(time);
            record.sid = sid;
            record.data = data;
            record.setAddress(address);
            list.add(record);
        }
        cursor.close();
        database.close();
        return list;
    }

}
