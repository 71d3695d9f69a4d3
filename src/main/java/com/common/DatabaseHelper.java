/*
 * Opens version 1 of the video_compress.db SQLite database, whose single compress_record table
 * holds rows of path, output, mode and time. getDatabase builds a fresh helper on
 * BaseApplication's Context, so the application must already have run onCreate. insert stamps each
 * row with the current clock in milliseconds.
 */
package com.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE = "compress_record";

    public DatabaseHelper() {
        super(BaseApplication.context, "video_compress.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT, output TEXT, mode INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static SQLiteDatabase getDatabase() {
        return new DatabaseHelper().getWritableDatabase();
    }

    public static void insert(SQLiteDatabase database, CompressRecord record) {
        ContentValues values = new ContentValues();
        values.put("path", record.path);
        values.put("output", record.outputName);
        values.put("mode", record.mode);
        values.put("time", System.currentTimeMillis());
        database.insert(TABLE, null, values);
    }
}
