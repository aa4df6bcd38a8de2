package com.valrelin.videolocker.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The intruder log: one entry per intruder photo (its path, the time it was taken and the label
 * of the locked app), kept in a small SQLite table keyed by the photo path.
 */
public class IntruderLogStore extends SQLiteOpenHelper {

    private static final String TABLE = "intruders";

    public IntruderLogStore(Context context) {
        super(context, "intruder_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, date_time TEXT, app_label TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records a photo. A second photo saved under the same path replaces the older entry.
     */
    public void addEntry(String path, String dateTime, String appLabel) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("date_time", dateTime);
        values.put("app_label", appLabel);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
        }
    }

    /**
     * Returns {dateTime, appLabel} logged for this photo path, or null when it has no entry. The
     * label may be null.
     */
    public String[] getEntry(String path) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"date_time", "app_label"}, "path = ?", new String[]{path}, null, null, null);
        try {
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            cursor.close();
            db.close();
        }
    }
}
