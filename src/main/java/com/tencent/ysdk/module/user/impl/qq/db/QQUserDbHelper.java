/*
 * Singleton SQLite helper for the "QQUser" database at schema version 4. It holds one table,
 * qq_user_info, with one row per open_id, which is declared UNIQUE NOT NULL. Both upgrade and
 * downgrade drop the table and recreate it, so any version change discards every stored login and
 * profile row.
 */
package com.tencent.ysdk.module.user.impl.qq.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.storage.BaseDbHelper;

public class QQUserDbHelper extends BaseDbHelper {

  /**
   * volatile, so the double-checked locking in getInstance publishes a fully built helper.
   */
  private static volatile QQUserDbHelper instance;


  public static QQUserDbHelper getInstance() {
    if (instance == null) {
      synchronized (QQUserDbHelper.class) {
        if (instance == null) {

          // Built with the framework's application context on first use. The version 4 passed here
          // decides whether onUpgrade or onDowngrade runs on a device holding another version.
          instance = new QQUserDbHelper(YSDKFramework.getInstance().getAppContext(),
              "QQUser", 4);
        }
      }
    }
    return instance;
  }



  private QQUserDbHelper(Context context, String name, int version) {
    super(context, name, version);
  }

  public void onCreate(SQLiteDatabase db) {
    String createSQL = "";
    try {
      // update_at has a SQL default, but QQUserTableModel always writes it explicitly in
      // milliseconds, and queryLatestUser orders by that value.
      createSQL = "CREATE TABLE IF NOT EXISTS [qq_user_info] (" +
          "[open_id] NVARCHAR(128)  UNIQUE NOT NULL," +
          "[user_id] NVARCHAR(128)  NULL," +
          "[access_token_expire] REAL  NULL," +
          "[access_token] VARCHAR(256)  NULL," +
          "[pay_token] VARCHAR(256)  NULL," +
          "[pay_token_expire] REAL  NULL," +
          "[pf] NVARCHAR(64)  NULL," +
          "[pf_key] NVARCHAR(128)  NULL," +
          "[regc] NVARCHAR(64)  NULL," +
          "[qq] REAL  NULL," +
          "[nickname] NVARCHAR(64)  NULL," +
          "[age] INTEGER  NULL," +
          "[pictureUrl] VARCHAR(256)  NULL," +
          "[gender] NVARCHAR(16)  NULL," +
          "[country] NVARCHAR(64)  NULL," +
          "[province] NVARCHAR(64)  NULL," +
          "[city] NVARCHAR(64)  NULL," +
          "[is_active] BOOLEAN  NULL," +
          "[create_at] TIMESTAMP  NULL," +
          "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL" +
          ")";

      db.execSQL(createSQL);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      // The table is dropped before onCreate runs again. onCreate catches its own errors, so this
      // catch only sees a failed drop.
      db.execSQL("DROP TABLE IF EXISTS qq_user_info");
      onCreate(db);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  @SuppressLint("Override")
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      // Downgrade takes the same drop-and-recreate path as upgrade, so moving to a lower version
      // also wipes the table.
      db.execSQL("DROP TABLE IF EXISTS qq_user_info");
      onCreate(db);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
