/*
 * Opens the "GuestUser" SQLite database at version 1 as a lazily created, process-wide singleton
 * and defines its only table, guest_user_info. GuestUserDao builds its queries from the column
 * constants here. Any upgrade or downgrade drops the table and recreates it empty, so stored guest
 * records are lost on a version change. Schema errors are printed, not thrown.
 */
package com.tencent.ysdk.module.user.impl.guest.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.storage.BaseDbHelper;

public class GuestUserDbHelper extends BaseDbHelper {

    private static volatile GuestUserDbHelper sInstance = null;

    public static GuestUserDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (GuestUserDbHelper.class) {
                if (sInstance == null) {
                    // Needs the framework's app context to be available before the first call.
                    sInstance = new GuestUserDbHelper(YSDKFramework.getInstance().getAppContext(), "GuestUser", 1);
                }
            }
        }

        return sInstance;
    }

    private GuestUserDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // If creation fails, the error is only printed and later queries on the table fail.
            db.execSQL(sCreateTableSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            //老版本直接删除重新创建
            db.execSQL(sDropTableSql);
            // Rebuilds through onCreate so upgrade, downgrade and first creation share one schema
            // string.
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            //直接删除重新创建
            db.execSQL(sDropTableSql);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * open_id is UNIQUE NOT NULL, so there is at most one row per guest. update_at falls back to
     * CURRENT_TIMESTAMP only when omitted, and the DAO always writes milliseconds. The column
     * constants below must match these names.
     */
    private static final String sCreateTableSql =
            "CREATE TABLE IF NOT EXISTS [guest_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)";

    public static final String TABLE_GUEST_USER_INFO = "guest_user_info";
    public static final String COLUMN_OPEN_ID = "open_id";
    public static final String COLUMN_PF = "pf";
    public static final String COLUMN_PF_KEY = "pf_key";
    public static final String COLUMN_REGC = "regc";
    public static final String COLUMN_CREATE_AT = "create_at";
    public static final String COLUMN_UPDATE_AT = "update_at";
    public static final String COLUMN_IS_ACTIVE = "is_active";

    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    private static final String sDropTableSql = "DROP TABLE IF EXISTS " + TABLE_GUEST_USER_INFO;
}
