/*
 * Stores guest login records in the guest_user_info table through GuestUserDbHelper. saveOrUpdate
 * looks up a row by open_id and then updates or inserts it. queryLatest returns the row with the
 * newest update_at. clearLoginRet blanks credentials in all rows. pf, pf_key and regc pass through
 * BaseDao's encrypted put and get, while open_id is stored plain, which lets update and exists
 * match it with a bound WHERE argument.
 */
package com.tencent.ysdk.module.user.impl.guest.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.storage.BaseDao;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.guest.GuestLoginRet;

public class GuestUserDao extends BaseDao {
    private static ContentValues toContentValues(GuestLoginRet ret) {
        ContentValues cv = new ContentValues();
        putPlain(cv, GuestUserDbHelper.COLUMN_OPEN_ID, ret.open_id);
        // An empty pf or pf_key is left out: an insert leaves the column NULL, and an update keeps
        // the old value.
        if (!StringUtils.isEmpty(ret.pf)) {
            putEncrypted(cv, GuestUserDbHelper.COLUMN_PF, ret.pf);
        }
        if (!StringUtils.isEmpty(ret.pf_key)) {
            putEncrypted(cv, GuestUserDbHelper.COLUMN_PF_KEY, ret.pf_key);
        }

        // The default channel is not stored, and fromCursor maps an empty regc back to
        // DEFAULT_CHANNEL; on update an older non-default value stays.
        if (!YSDKFramework.getInstance().isChannelDefault(ret.getRegChannel())) {
            putEncrypted(cv, GuestUserDbHelper.COLUMN_REGC, ret.getRegChannel());
        }

        long timestamp = ret.create_timestamp;
        // A record read back through fromCursor keeps its create_at; one with create_timestamp 0
        // gets the current time, on update as well.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        putLong(cv, GuestUserDbHelper.COLUMN_CREATE_AT, timestamp);
        // Every save moves update_at to now, which queryLatest sorts on; is_active returns to 1,
        // undoing clearLoginRet.
        putLong(cv, GuestUserDbHelper.COLUMN_UPDATE_AT, System.currentTimeMillis());
        putInt(cv, GuestUserDbHelper.COLUMN_IS_ACTIVE, 1);
        return cv;
    }

    /**
     * Never returns null: a null or empty cursor, or an exception partway, yields a new record
     * holding only the fields read so far.
     */
    private static GuestLoginRet fromCursor(Cursor cursor) {
        GuestLoginRet ret = new GuestLoginRet();
        try {
            if (null != cursor && cursor.getCount() > 0) {
                cursor.moveToFirst();

                String openId = getString(cursor, GuestUserDbHelper.COLUMN_OPEN_ID);
                String pf = getDecryptedString(cursor, GuestUserDbHelper.COLUMN_PF);
                String pfKey = getDecryptedString(cursor, GuestUserDbHelper.COLUMN_PF_KEY);
                String regc = getDecryptedString(cursor, GuestUserDbHelper.COLUMN_REGC);
                if (StringUtils.isEmpty(regc)) {
                    regc = UserLoginRet.DEFAULT_CHANNEL;
                }

                // Null columns become empty strings.
                ret.open_id = (openId == null ? "" : openId);
                ret.pf = (pf == null ? "" : pf);
                ret.pf_key = (pfKey == null ? "" : pfKey);
                ret.setRegChannel(regc);
                ret.create_timestamp = getLong(cursor, GuestUserDbHelper.COLUMN_CREATE_AT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private static boolean insert(GuestLoginRet ret) {
        ContentValues cv = toContentValues(ret);
        // A -1 result counts as failure, for example when the open_id already exists under the
        // UNIQUE constraint.
        return (GuestUserDbHelper.getInstance().insert(GuestUserDbHelper.TABLE_GUEST_USER_INFO, null, cv) != -1);
    }

    private static boolean update(GuestLoginRet ret) {
        ContentValues cv = toContentValues(ret);

        String whereClause = " `" + GuestUserDbHelper.COLUMN_OPEN_ID + "` = ? ";
        String[] whereArgs = new String[]{ret.open_id};

        // True only if at least one row matched the open_id.
        return (GuestUserDbHelper.getInstance().update(GuestUserDbHelper.TABLE_GUEST_USER_INFO, cv, whereClause, whereArgs) != 0);
    }

    private static boolean exists(String openId) {
        String[] columns = null;
        String where = " " + GuestUserDbHelper.COLUMN_OPEN_ID + " = ? ";
        String[] whereArgs = new String[]{openId};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor =
                GuestUserDbHelper.getInstance().query(GuestUserDbHelper.TABLE_GUEST_USER_INFO, columns, where, whereArgs, groupBy, having, orderBy, limit);

        boolean ret = false;
        try {
            ret = cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cursor is closed whether or not counting threw.
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    public static GuestLoginRet queryLatest() {
        String[] columns = null;
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        // Newest update_at first with limit 1, so the most recently saved or cleared row wins;
        // is_active is not filtered.
        String orderBy = " `" + GuestUserDbHelper.COLUMN_UPDATE_AT + "` DESC ";
        String limit = " 1 ";

        Cursor cursor =
                GuestUserDbHelper.getInstance().query(GuestUserDbHelper.TABLE_GUEST_USER_INFO, columns, where, whereArgs, groupBy, having, orderBy, limit);

        GuestLoginRet ret = fromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    public static boolean saveOrUpdate(GuestLoginRet ret) {
        // A null ret or null open_id writes nothing; an empty open_id is still stored.
        if ((null == ret) || (null == ret.open_id)) {
            return false;
        }

        boolean res;

        // Choosing update for an existing open_id keeps insert from hitting the UNIQUE constraint.
        if (exists(ret.open_id)) {
            res = update(ret);
        } else {
            res = insert(ret);
        }

        return res;
    }

    public static int clearLoginRet() {
        ContentValues cv = new ContentValues();
        cv.put(GuestUserDbHelper.COLUMN_PF, "");
        cv.put(GuestUserDbHelper.COLUMN_PF_KEY, "");
        cv.put(GuestUserDbHelper.COLUMN_IS_ACTIVE, 0);
        cv.put(GuestUserDbHelper.COLUMN_REGC, "");
        cv.put(GuestUserDbHelper.COLUMN_UPDATE_AT, System.currentTimeMillis());

        // With no WHERE clause every row changes, but rows and open_ids stay. The blanks are put
        // as plain values, unlike what toContentValues writes, and the changed-row count is
        // returned.
        int rows = GuestUserDbHelper.getInstance().update(GuestUserDbHelper.TABLE_GUEST_USER_INFO, cv, null,
                            null);
        Logger.log("GuestUserDBHelper", "clearUserLoginRet rows:" + rows);

        return rows;
    }
}
