package com.tencent.yybsdk.apkpatch.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The last state of each patch run (saved at every checkpoint and at the end). */
public class PatchTaskDao {
    private static final String TABLE = "patch_task";
    private static final int STATE_DONE = 7;
    /** Records untouched this long are dropped. */
    private static final long EXPIRE_MS = 7L * 24 * 60 * 60 * 1000;

    private final SQLiteOpenHelper helper;

    public PatchTaskDao(Context context) {
        helper = new SQLiteOpenHelper(context, "apk_patch_task.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (patch_id TEXT PRIMARY KEY, state INTEGER, "
                        + "raw_size INTEGER, update_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void save(String patchId, int state, int rawSize) {
        ContentValues values = new ContentValues();
        values.put("patch_id", patchId);
        values.put("state", state);
        values.put("raw_size", rawSize);
        values.put("update_time", System.currentTimeMillis());
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the records of finished runs and of runs untouched for EXPIRE_MS; gives the count. */
    public synchronized int deleteFinishedOrExpiredTasks() {
        return helper.getWritableDatabase().delete(TABLE, "state = ? OR update_time < ?", new String[]{
                String.valueOf(STATE_DONE), String.valueOf(System.currentTimeMillis() - EXPIRE_MS)});
    }
}
