/*
 * Reads and writes qq_user_info rows through QQUserDbHelper, keyed by open_id. Each row holds two
 * kinds of data: the login record (tokens, pf, registration channel) and the profile (user id,
 * nickname, picture, location). saveUser and savePersonInfo each call hasUser first and then
 * update the matching row or insert a new one, so the two kinds of data for one open_id end up in
 * one row. Sensitive values go through putEncrypted and come back through getDecryptedString,
 * while open_id stays plain so WHERE clauses can match it. queryLatestUser returns the row with
 * the newest update_at, and clearUserLoginRet blanks the login fields of every row.
 */
package com.tencent.ysdk.module.user.impl.qq.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.storage.BaseDao;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.user.impl.UserInfo;
import com.tencent.ysdk.module.user.impl.qq.QQUserLoginRet;

public class QQUserTableModel extends BaseDao {
  /**
   * Empty token, pf and pf_key values are left out of the ContentValues, so an update keeps the
   * stored value instead of blanking it. For example, a save with a new access token and an empty
   * pay token keeps the old pay token and its expiry.
   */
  private static ContentValues userToValues(QQUserLoginRet userRet) {
    ContentValues values = new ContentValues();
    putPlain(values,"open_id", userRet.open_id);
    if(!StringUtils.isEmpty(userRet.accessToken)){
      putEncrypted(values,"access_token", userRet.accessToken);
      putLong(values,"access_token_expire", userRet.accessTokenExpire);
    }
    if(!StringUtils.isEmpty(userRet.payToken)){
      putEncrypted(values,"pay_token", userRet.payToken);
      putLong(values,"pay_token_expire", userRet.payTokenExpire);
    }

    if(!StringUtils.isEmpty(userRet.pf)){
      putEncrypted(values,"pf", userRet.pf);
    }
    if(!StringUtils.isEmpty(userRet.pf_key)){
      putEncrypted(values,"pf_key", userRet.pf_key);
    }

    // The registration channel is stored only when it is not the framework's default. Otherwise
    // the column keeps its old value, or stays empty on insert, and cursorToLoginRet reads an
    // empty value back as "00000000".
    if(!YSDKFramework.getInstance().isChannelDefault(userRet.getRegChannel())){
      putEncrypted(values,"regc", userRet.getRegChannel());
    }

    // A record with create_timestamp 0 gets the current time. On update this also overwrites the
    // row's earlier create_at, while a record loaded by queryLatestUser keeps its original value.
    long create_timestamp = userRet.create_timestamp;
    if(0 == create_timestamp){
      create_timestamp = System.currentTimeMillis();
    }
    putLong(values,"create_at", create_timestamp);
    putLong(values,"update_at",System.currentTimeMillis());
    // Every save marks the row active again; clearUserLoginRet sets the flag to 0.
    putInt(values,"is_active", 1);

    return values;
  }


  /**
   * Always returns a non-null record and reads only the first row. With no row it is an empty
   * QQUserLoginRet; otherwise null columns become "" and an empty channel becomes "00000000".
   */
  private static QQUserLoginRet cursorToLoginRet(Cursor cursor) {
    QQUserLoginRet userRet = new QQUserLoginRet();
    try {
      if (null != cursor && cursor.getCount() > 0) {
        cursor.moveToFirst();

        String open_id = getString(cursor, "open_id");
        String accessToken = getDecryptedString(cursor, "access_token");
        String payToken = getDecryptedString(cursor, "pay_token");
        String pf = getDecryptedString(cursor, "pf");
        String pf_key = getDecryptedString(cursor, "pf_key");
        String channel = getDecryptedString(cursor, "regc");

        if(StringUtils.isEmpty(channel)){
          channel = "00000000";
        }

        userRet.open_id = ((null == open_id) ? "" : open_id);
        userRet.accessToken = ((null == accessToken)?"":accessToken);
        userRet.accessTokenExpire = getLong(cursor, "access_token_expire");

        userRet.payToken = ((null == payToken)?"":payToken);
        userRet.payTokenExpire = getLong(cursor, "pay_token_expire");

        userRet.pf = ((null == pf)?"":pf);
        userRet.pf_key = ((null == pf_key)?"":pf_key);
        userRet.setRegChannel(channel);
        userRet.create_timestamp = getLong(cursor, "create_at");
        userRet.update_timestamp = getLong(cursor, "update_at");
      }
    } catch (Exception e) {
      // A read error is only printed, so the caller gets the record as far as it was filled.
      e.printStackTrace();
    }
    return userRet;
  }

  private static boolean insertUser(QQUserLoginRet userRet) {
    boolean success = false;
    ContentValues cv = userToValues(userRet);
    long ret = QQUserDbHelper.getInstance().insert("qq_user_info", null, cv);
    // A row id of -1 counts as failure.
    if (ret != -1) {
      success = true;
    }
    return success;
  }

  private static boolean updateUser(QQUserLoginRet userRet) {
    boolean success = false;

    ContentValues values = userToValues(userRet);

    StringBuilder builder = new StringBuilder();

    builder.append(" `open_id` = ? ");
    String where = builder.toString();

    String[] whereArgs = {userRet.open_id};
    // Success means at least one row matched the open_id.
    int ret = QQUserDbHelper.getInstance().update("qq_user_info", values, where, whereArgs);
    if (0 != ret) {
      success = true;
    }
    return success;
  }

  private static boolean hasUser(String open_id) {
    boolean has = false;

    String[] columns = null;

    StringBuilder builderArg = new StringBuilder();
    builderArg.append(" open_id = ? ");

    String selection = builderArg.toString();
    String[] selectionArgs = {open_id};

    String groupBy = null;
    String having = null;
    String orderBy = null;

    String limit = null;

    // All columns are selected and no limit is set; only whether the count is positive matters.
    Cursor cursor = QQUserDbHelper.getInstance().query("qq_user_info",
        columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    try {
      if (null != cursor && cursor.getCount() > 0) {
        has = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Closing after the try releases the cursor even when counting threw.
    if (null != cursor) {
      cursor.close();
    }
    return has;
  }

  public static QQUserLoginRet queryLatestUser() {
    String[] columns = null;

    String selection = null;
    String[] selectionArgs = null;

    String groupBy = null;
    String having = null;

    StringBuilder builderOrder = new StringBuilder();
    // Ordering by update_at descending with limit 1 picks the most recently written row. Profile
    // saves also set update_at, so they count as well.
    builderOrder.append(" `update_at` DESC ");
    String orderBy = builderOrder.toString();

    String limit = " 1 ";

    Cursor cursor = QQUserDbHelper.getInstance().query("qq_user_info",
        columns, selection, selectionArgs, groupBy, having, orderBy, limit);

    QQUserLoginRet userRet = cursorToLoginRet(cursor);

    if (null != cursor) {
      cursor.close();
    }

    return userRet;
  }

  public static boolean saveUser(QQUserLoginRet userRet) {

    // A null record or a null open_id is rejected before any query; an empty open_id is still
    // saved.
    if (null == userRet || null == userRet.open_id) {
      return false;
    }
    boolean success = false;
    if (hasUser(userRet.open_id)) {
      success = updateUser(userRet);
    } else {
      success = insertUser(userRet);
    }
    return success;
  }

  /**
   * Blanks the login fields of every row, since the where clause is null, and returns the number
   * of rows changed. open_id and the profile columns remain, so a later queryLatestUser still
   * returns a row. These values are written with values.put rather than the put helpers.
   */
  public static int clearUserLoginRet(){
    ContentValues values = new ContentValues();
    values.put("access_token", "");
    values.put("access_token_expire", 0);
    values.put("pay_token", "");
    values.put("pay_token_expire", 0);
    values.put("pf", "");
    values.put("pf_key", "");
    values.put("is_active", 0);
    values.put("regc", "");
    values.put("update_at", System.currentTimeMillis());
    int rows = QQUserDbHelper.getInstance().update("qq_user_info", values, null, null);
    Logger.debug("QQUserTableModel", "clearUserLoginRet rows:" + rows);
    return rows;
  }

  /**
   * Like userToValues, this leaves empty profile fields out so an update keeps the stored values.
   * create_at is always set to now, however, so a profile save on an existing row resets its
   * creation time.
   */
  private static ContentValues personToValues(UserInfo userInfo) {
    ContentValues values = new ContentValues();

    putPlain(values,"open_id", userInfo.openId);

    if(!StringUtils.isEmpty(userInfo.userId)){
      putEncrypted(values,"user_id", userInfo.userId);
    }
    if(!StringUtils.isEmpty(userInfo.gender)){
      putEncrypted(values,"gender", userInfo.gender);
    }
    if(!StringUtils.isEmpty(userInfo.nickName)){
      putEncrypted(values,"nickname", userInfo.nickName);
    }

    if(!StringUtils.isEmpty(userInfo.pictureUrl)){
      putEncrypted(values,"pictureUrl", userInfo.pictureUrl);
    }

    if(!StringUtils.isEmpty(userInfo.country)){
      putEncrypted(values,"country", userInfo.country);
    }

    if(!StringUtils.isEmpty(userInfo.province)){
      putEncrypted(values,"province", userInfo.province);
    }

    if(!StringUtils.isEmpty(userInfo.city)){
      putEncrypted(values,"city", userInfo.city);


    }


    putLong(values,"create_at", System.currentTimeMillis());
    putLong(values,"update_at",System.currentTimeMillis());
    return values;
  }


  /**
   * Returns an empty UserInfo when no row matches. The picture URL is stored under the QQ platform
   * through setPictureUrl.
   */
  private static UserInfo cursorToPerson(Cursor cursor) {
    UserInfo info = new UserInfo();
    try {
      if (null != cursor && cursor.getCount() > 0) {
        cursor.moveToFirst();

        String openId = getString(cursor, "open_id");
        String userId = getDecryptedString(cursor, "user_id");
        String nickName = getDecryptedString(cursor, "nickname");
        String gender = getDecryptedString(cursor, "gender");
        String pictureUrl = getDecryptedString(cursor, "pictureUrl");

        String country = getDecryptedString(cursor, "country");
        String province = getDecryptedString(cursor, "province");
        String city = getDecryptedString(cursor, "city");

        info.openId = ((null == openId) ? "" : openId);
        info.userId = ((null == userId) ? "" : userId);
        info.nickName = ((null == nickName) ? "" : nickName);
        info.gender = ((null == gender) ? "" : gender);
        info.setPictureUrl(ePlatform.QQ,((null == pictureUrl) ? "" : pictureUrl));
        info.country = ((null == country) ? "" : country);
        info.province = ((null == province) ? "" : province);
        info.city = ((null == city) ? "" : city);

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return info;
  }

  private static boolean insertPersonInfo(UserInfo info) {
    Logger.debug("QQUserTableModel", "insertUserPersonInfo:");
    boolean success = false;
    ContentValues cv = personToValues(info);
    // A row inserted from a profile save has no token columns, and a later saveUser for the same
    // open_id updates that row instead of inserting.
    long ret = QQUserDbHelper.getInstance().insert("qq_user_info", null, cv);
    if (ret != -1) {
      success = true;
    }
    return success;
  }

  private static boolean updatePersonInfo(UserInfo info) {

    Logger.debug("QQUserTableModel", "updateUserPersonInfo:");
    boolean success = false;

    ContentValues values = personToValues(info);

    StringBuilder builder = new StringBuilder();

    builder.append(" `open_id` = ? ");
    String where = builder.toString();

    String[] whereArgs = {info.openId};
    int ret = QQUserDbHelper.getInstance().update("qq_user_info", values, where, whereArgs);
    if (0 != ret) {
      success = true;
    }
    return success;
  }

  public static UserInfo queryPersonInfo(String openId) {
    String[] columns = null;

    StringBuilder builderArg = new StringBuilder();
    builderArg.append(" `open_id` = ? ");

    String selection = builderArg.toString();
    String[] selectionArgs = {openId};

    String groupBy = null;
    String having = null;
    String orderBy = null;

    // open_id is unique in the schema, so at most one row can match anyway.
    String limit = "1";

    Cursor cursor = QQUserDbHelper.getInstance().query("qq_user_info",
        columns, selection, selectionArgs, groupBy, having, orderBy, limit);

    UserInfo info = cursorToPerson(cursor);

    if (null != cursor) {
      cursor.close();
    }
    return info;
  }

  public static boolean savePersonInfo(UserInfo info) {
    Logger.debug("QQUserTableModel", "savePersonInfo:");
    // Same rules as saveUser: null info or a null openId returns false without touching the table.
    if ((null == info) || (null == info.openId)) {
      return false;
    }
    boolean success = false;
    if (hasUser(info.openId)) {
      success = updatePersonInfo(info);
    } else {
      success = insertPersonInfo(info);
    }
    return success;
  }


}
