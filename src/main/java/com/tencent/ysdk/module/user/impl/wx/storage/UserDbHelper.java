/*
 * Opens the local SQLite database "WXUser" at schema version 4 and owns the single wx_user_info
 * table that WxUserTable reads and writes. One shared instance is built lazily from the
 * framework's application context. Any version change, up or down, drops the table and recreates
 * it empty, so stored tokens and profiles do not survive a schema change.
 */
package com.tencent.ysdk.module.user.impl.wx.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.storage.BaseDbHelper;

public class UserDbHelper extends BaseDbHelper
{
  /**
   * volatile lets the double-checked locking in getInstance publish a fully built helper to other
   * threads.
   */
  private static volatile UserDbHelper instance;

  public static UserDbHelper getInstance()
  {
    if (instance == null)
      synchronized (UserDbHelper.class)
      {
        if (instance == null)
          instance = new UserDbHelper(YSDKFramework.getInstance().getAppContext(), "WXUser", 4);
      }
    return instance;
  }

  private UserDbHelper(Context context, String name, int version)
  {
    super(context, name, version);
  }

  public void onCreate(SQLiteDatabase db)
  {
    try
    {
      // open_id is UNIQUE NOT NULL, so it is the row key that every lookup and update in
      // WxUserTable matches on. update_at defaults to the current time.
      db.execSQL("CREATE TABLE IF NOT EXISTS [wx_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[user_id] NVARCHAR(128)  NULL,[access_token_expire] REAL  NULL,[access_token] VARCHAR(256)  NULL,[refresh_token] VARCHAR(256)  NULL,[refresh_token_expire] REAL  NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[nickname] NVARCHAR(64)  NULL,[age] INTEGER  NULL,[pictureUrl] VARCHAR(256)  NULL,[gender] INTEGER DEFAULT '''-1''' NULL,[country] NVARCHAR(64)  NULL,[province] NVARCHAR(64)  NULL,[city] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    try
    {
      db.execSQL("DROP TABLE IF EXISTS wx_user_info");
      onCreate(db);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  @SuppressLint({"Override"})
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    try
    {
      db.execSQL("DROP TABLE IF EXISTS wx_user_info");
      onCreate(db);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
