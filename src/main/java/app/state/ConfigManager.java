/*
 * Stores and reads SensorInfo rows in the "subsequence" table through SubsequenceDatabaseHelper,
 * with lookups by remote user, name or group id, plus insert, update by name and delete by id.
 * Each method gets its own database handle from the shared helper, runs one statement and closes
 * the handle before returning, so no connection is held between calls. Every method maps the same
 * seven columns to and from SensorInfo, with the column passTishi carried in the passTip field.
 */
package app.state;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.SubsequenceDatabaseHelper;
import app.model.SensorInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager {
    /**
     * Created once in the constructor and reused by every method, each of which opens a fresh
     * database from it and closes that database before returning.
     */
    public SubsequenceDatabaseHelper dbHelper;

    public ConfigManager(Context context) {
        dbHelper = new SubsequenceDatabaseHelper(context);
    }

    /**
     * 删除配置信息
     *
     * @param id
     * @return
     */
    public boolean deleteById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is bound as a string argument; the result is true when at least one row was
        // removed and false when no row matched.
        int res = db.delete("subsequence", "_id=?", new String[]{id + ""});
        db.close();
        return res != 0;
    }

    /**
     * 根据远程账号查找
     *
     * @param remoteuser
     * @return
     */
    public SensorInfo findByRemoteUser(String remoteuser) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // A null column list selects every column, so each getColumnIndex lookup below finds its
        // column by name.
        Cursor cursor = database.query("subsequence", null, "remoteuser=?", new String[]{remoteuser}, null, null, null);
        SensorInfo info = null;
        // Each matching row replaces info, so with several matches the last row in cursor order is
        // returned, and null is returned when none match.
        while (cursor.moveToNext()) {
            info = new SensorInfo();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int cid = cursor.getInt(cursor.getColumnIndex("cid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String image = cursor.getString(cursor.getColumnIndex("image"));
            String ruser = cursor.getString(cursor.getColumnIndex("remoteuser"));
            String remotepass = cursor.getString(cursor.getColumnIndex("remotepass"));
            String passtishi = cursor.getString(cursor.getColumnIndex("passTishi"));
            info.id = id;
            info.cid = cid;
            info.name = name;
            info.image = image;
            info.remoteUser = ruser;
            info.remotePass = remotepass;
            info.passTip = passtishi;
        }
        cursor.close();
        database.close();
        return info;
    }

    /**
     * 根据名称查找
     *
     * @param entryName
     * @return
     */
    public SensorInfo findByName(String entryName) {
        // Same mapping and rules as findByRemoteUser, but matched on the name column.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("subsequence", null, "name=?", new String[]{entryName}, null, null, null);
        SensorInfo info = null;
        while (cursor.moveToNext()) {
            info = new SensorInfo();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int cid = cursor.getInt(cursor.getColumnIndex("cid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String image = cursor.getString(cursor.getColumnIndex("image"));
            String ruser = cursor.getString(cursor.getColumnIndex("remoteuser"));
            String remotepass = cursor.getString(cursor.getColumnIndex("remotepass"));
            String passtishi = cursor.getString(cursor.getColumnIndex("passTishi"));
            info.id = id;
            info.cid = cid;
            info.name = name;
            info.image = image;
            info.remoteUser = ruser;
            info.remotePass = remotepass;
            info.passTip = passtishi;
        }
        cursor.close();
        database.close();
        return info;
    }

    /**
     * 查找对应分组的信息
     *
     * @param cid
     * @return
     */
    public List<SensorInfo> findByCid(int cid) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<SensorInfo> list = new ArrayList<SensorInfo>();
        // The returned list is empty, not null, when no row has this cid.
        Cursor cursor = database.query("subsequence", null, "cid=?", new String[]{cid + ""}, null, null, null);
        SensorInfo info = null;
        while (cursor.moveToNext()) {
            info = new SensorInfo();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int _cid = cursor.getInt(cursor.getColumnIndex("cid"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String image = cursor.getString(cursor.getColumnIndex("image"));
            String ruser = cursor.getString(cursor.getColumnIndex("remoteuser"));
            String remotepass = cursor.getString(cursor.getColumnIndex("remotepass"));
            String passtishi = cursor.getString(cursor.getColumnIndex("passTishi"));
            info.id = id;
            info.cid = _cid;
            info.name = name;
            info.image = image;
            info.remoteUser = ruser;
            info.remotePass = remotepass;
            info.passTip = passtishi;
            list.add(info);
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * 插入数据
     *
     * @param info
     * @return
     */
    public boolean insert(SensorInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // cid comes from getCid while the other values are read from fields; no _id is put, so the
        // stored row's key is not taken from info.
        values.put("cid", info.getCid());
        values.put("name", info.name);
        values.put("image", info.image);
        values.put("remoteuser", info.remoteUser);
        values.put("remotepass", info.remotePass);
        values.put("passTishi", info.passTip);
        long res = db.insert("subsequence", null, values);
        db.close();
        // SQLiteDatabase.insert returns -1 on failure, so any other row id counts as success.
        return res != -1;
    }

    /**
     * 根据名字更新
     *
     * @param info
     * @param name
     * @return
     */
    public boolean updateByName(SensorInfo info, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cid", info.getCid());
        values.put("name", info.name);
        values.put("image", info.image);
        values.put("remoteuser", info.remoteUser);
        values.put("remotepass", info.remotePass);
        values.put("passTishi", info.passTip);
        // Rows are chosen by the name argument while the new values carry info.name, so a
        // different info.name renames them; every row with that name is updated, and true means at
        // least one changed.
        int res = db.update("subsequence", values, "name=?", new String[]{name});
        db.close();
        return res != 0;
    }
}
