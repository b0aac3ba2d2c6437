/*
 * Lazily creates one shared SQLite helper for the database "YSDK_R" at version 1 and owns its
 * single report_cgi table, whose rows hold a key, a type and a serialized blob. Both an upgrade
 * and a downgrade drop the table and create it again empty, so a change of schema version discards
 * every cached row.
 */
package com.tencent.ysdk.module.report.impl.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.storage.BaseDbHelper;
import com.tencent.ysdk.module.user.impl.qq.db.QQUserDbHelper;

public class ReportCacheDatabase extends BaseDbHelper {
	private static volatile ReportCacheDatabase instance = null;

	/**
	 * Double-checked locking: the volatile field lets callers skip the lock once the helper
	 * exists, and the second check inside the lock stops two racing threads from each building a
	 * helper.
	 */
	public static ReportCacheDatabase getInstance() {
		if (instance == null) {
			synchronized (QQUserDbHelper.class) {
				if (instance == null) {
					instance = new ReportCacheDatabase(YSDKFramework.getInstance().getAppContext(), "YSDK_R", 1);
				}
			}
		}
		return instance;
	}

	private ReportCacheDatabase(Context context, String dbName, int version) {
		super(context, dbName, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [report_cgi] (" + "[ _id ] INTEGER PRIMARY KEY," + "key TEXT,"
					+ "type TEXT," + "blob BLOB);");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS report_cgi");
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS report_cgi");
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
