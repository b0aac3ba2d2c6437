/*
 * Persists WX login state and user profile in the single wx_user_info table, one row per open_id.
 * saveUserInfo and savePersonInfo follow the same path: reject a null object or open_id, call
 * exists, then update the matching row or insert a new one, each through a ContentValues builder
 * that skips empty fields. Token and profile values are written with putEncrypted and read back
 * with getDecryptedString, while open_id uses the plain helpers so the `open_id = ?` selections
 * can match it. getLatestUserInfo returns the row with the newest update_at, and clearLoginInfo
 * blanks the token fields on every row.
 */
package com.tencent.ysdk.module.user.impl.wx.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.framework.YSDKFramework;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.storage.BaseDao;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.user.impl.UserInfo;
import com.tencent.ysdk.module.user.impl.wx.WXUserLoginRet;

public class WxUserTable extends BaseDao
{
  /**
   * Builds the columns for a login save. Empty tokens, pf and pf_key are skipped, so an update
   * keeps what is already stored. Each token's expiry is written only together with its token.
   */
  private static ContentValues loginRetToValues(WXUserLoginRet loginRet)
  {
    ContentValues values = new ContentValues();
    putPlain(values, "open_id", loginRet.open_id);
    if (!StringUtils.isEmpty(loginRet.accessToken))
    {
      putEncrypted(values, "access_token", loginRet.accessToken);
      putLong(values, "access_token_expire", loginRet.accessTokenExpire);
    }
    if (!StringUtils.isEmpty(loginRet.refreshToken))
    {
      putEncrypted(values, "refresh_token", loginRet.refreshToken);
      putLong(values, "refresh_token_expire", loginRet.refreshTokenExpire);
    }
    if (!StringUtils.isEmpty(loginRet.pf))
      putEncrypted(values, "pf", loginRet.pf);
    if (!StringUtils.isEmpty(loginRet.pf_key))
      putEncrypted(values, "pf_key", loginRet.pf_key);
    // regc is written only for a non-default channel, so a default channel never overwrites a
    // stored one.
    if (!YSDKFramework.getInstance().isChannelDefault(loginRet.getRegChannel()))
      putEncrypted(values, "regc", loginRet.getRegChannel());
    long createTime = loginRet.create_timestamp;
    // A zero create_timestamp is replaced by the current time. create_at stays in the values on
    // update too, so an update rewrites it with this result, unlike updatePersonInfo, which
    // removes it.
    if (createTime == 0L)
      createTime = System.currentTimeMillis();
    putLong(values, "create_at", createTime);
    putLong(values, "update_at", System.currentTimeMillis());
    // Every login save marks the row active; clearLoginInfo sets it back to 0.
    putInt(values, "is_active", 1);
    return values;
  }

  /**
   * Reads only the first row. A null or empty cursor returns a WXUserLoginRet with its default
   * fields, never null. Null columns become empty strings, and a read error is printed and the
   * partly filled object is returned.
   */
  private static WXUserLoginRet cursorToLoginRet(Cursor cursor)
  {
    WXUserLoginRet loginRet = new WXUserLoginRet();
    try
    {
      if ((null != cursor) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        String openId = getString(cursor, "open_id");
        String accessToken = getDecryptedString(cursor, "access_token");
        String refreshToken = getDecryptedString(cursor, "refresh_token");
        String pf = getDecryptedString(cursor, "pf");
        String pfKey = getDecryptedString(cursor, "pf_key");
        String regChannel = getDecryptedString(cursor, "regc");
        // A missing or empty regc is replaced by a fixed default channel string before it is set
        // on the result.
        if (StringUtils.isEmpty(regChannel))
          regChannel = "00000000";
        loginRet.open_id = openId == null ? "" : openId;
        loginRet.accessToken = accessToken == null ? "" : accessToken;
        loginRet.accessTokenExpire = getLong(cursor, "access_token_expire");
        loginRet.refreshToken = refreshToken == null ? "" : refreshToken;
        loginRet.refreshTokenExpire = getLong(cursor, "refresh_token_expire");
        loginRet.pf = pf == null ? "" : pf;
        loginRet.pf_key = pfKey == null ? "" : pfKey;
        loginRet.setRegChannel(regChannel);
        loginRet.create_timestamp = getLong(cursor, "create_at");
        loginRet.update_timestamp = getLong(cursor, "update_at");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return loginRet;
  }

  private static boolean insertLoginRet(WXUserLoginRet loginRet)
  {
    ContentValues values = loginRetToValues(loginRet);
    // insert returns -1 on failure, so any other row id means success.
    return UserDbHelper.getInstance().insert("wx_user_info", null, values) != -1L;
  }

  private static boolean updateLoginRet(WXUserLoginRet loginRet)
  {
    ContentValues values = loginRetToValues(loginRet);
    String selection = " `open_id` = ? ";
    String[] selectionArgs = new String[1];
    selectionArgs[0] = loginRet.open_id;
    // Success means at least one row changed; with open_id unique, that is exactly one.
    return UserDbHelper.getInstance().update("wx_user_info", values, selection, selectionArgs) != 0;
  }

  private static boolean exists(String openId)
  {
    String[] columns = null;
    String selection = " open_id = ? ";
    String[] selectionArgs = new String[1];
    selectionArgs[0] = openId;
    String groupBy = null;
    String having = null;
    String orderBy = null;
    String limit = null;
    boolean found = false;
    // All columns are fetched only to count matches. The cursor is closed after the count, whether
    // or not counting threw.
    Cursor cursor = UserDbHelper.getInstance().query("wx_user_info", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    try
    {
      if ((cursor != null) && (cursor.getCount() > 0))
        found = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (cursor != null)
      cursor.close();
    return found;
  }

  public static WXUserLoginRet getLatestUserInfo()
  {
    UserDbHelper dbHelper = UserDbHelper.getInstance();
    // The newest update_at wins, and every login or profile save refreshes update_at, so the most
    // recently saved account is returned. With no rows, the result is an empty WXUserLoginRet.
    String orderBy = " `update_at` DESC ";
    String limit = "1";
    Cursor cursor = dbHelper.query("wx_user_info", null, null, null, null, null, orderBy, limit);
    WXUserLoginRet loginRet = cursorToLoginRet(cursor);
    if (cursor != null)
      cursor.close();
    return loginRet;
  }

  public static boolean saveUserInfo(WXUserLoginRet loginRet)
  {
    // open_id must be non-null because it is both the lookup key and a NOT NULL unique column.
    if ((loginRet == null) || (loginRet.open_id == null))
      return false;
    if (exists(loginRet.open_id))
      return updateLoginRet(loginRet);
    return insertLoginRet(loginRet);
  }

  /**
   * Applies to every row, since there is no selection. It keeps open_id and the profile columns,
   * so getPersonInfo still finds the profile afterwards. It returns the number of rows changed,
   * which is 0 when the table is empty.
   */
  public static int clearLoginInfo()
  {
    ContentValues values = new ContentValues();
    values.put("access_token", "");
    values.put("access_token_expire", Integer.valueOf(0));
    values.put("refresh_token", "");
    values.put("refresh_token_expire", Integer.valueOf(0));
    values.put("pf", "");
    values.put("pf_key", "");
    values.put("is_active", Integer.valueOf(0));
    values.put("update_at", Long.valueOf(System.currentTimeMillis()));
    int rows = UserDbHelper.getInstance().update("wx_user_info", values, null, null);
    Logger.debug("WXUserTableModel", "clearUserLoginRet rows:" + rows);
    return rows;
  }

  /**
   * Only profile columns are set, and empty fields are skipped so stored values survive. create_at
   * and update_at are set to now, so a profile save makes this row the latest; an update keeps
   * the stored create_at.
   */
  private static ContentValues personInfoToValues(UserInfo userInfo)
  {
    ContentValues values = new ContentValues();
    putPlain(values, "open_id", userInfo.openId);
    if (!StringUtils.isEmpty(userInfo.userId))
      putEncrypted(values, "user_id", userInfo.userId);
    if (!StringUtils.isEmpty(userInfo.nickName))
      putEncrypted(values, "nickname", userInfo.nickName);
    if (!StringUtils.isEmpty(userInfo.gender))
      putEncrypted(values, "gender", userInfo.gender);
    if (!StringUtils.isEmpty(userInfo.pictureUrl))
      putEncrypted(values, "pictureUrl", userInfo.pictureUrl);
    if (!StringUtils.isEmpty(userInfo.country))
      putEncrypted(values, "country", userInfo.country);
    if (!StringUtils.isEmpty(userInfo.province))
      putEncrypted(values, "province", userInfo.province);
    if (!StringUtils.isEmpty(userInfo.city))
      putEncrypted(values, "city", userInfo.city);
    putLong(values, "create_at", System.currentTimeMillis());
    putLong(values, "update_at", System.currentTimeMillis());
    return values;
  }

  /**
   * Same first-row, empty-default behaviour as cursorToLoginRet, filling only the profile fields.
   * An unknown open_id yields a UserInfo with its default fields.
   */
  private static UserInfo cursorToPersonInfo(Cursor cursor)
  {
    UserInfo userInfo = new UserInfo();
    try
    {
      if ((null != cursor) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        String openId = getString(cursor, "open_id");
        String userId = getDecryptedString(cursor, "user_id");
        String nickName = getDecryptedString(cursor, "nickname");
        String gender = getDecryptedString(cursor, "gender");
        String pictureUrl = getDecryptedString(cursor, "pictureUrl");
        String country = getDecryptedString(cursor, "country");
        String province = getDecryptedString(cursor, "province");
        String city = getDecryptedString(cursor, "city");
        userInfo.openId = openId == null ? "" : openId;
        userInfo.userId = userId == null ? "" : userId;
        userInfo.nickName = nickName == null ? "" : nickName;
        userInfo.gender = gender == null ? "" : gender;
        // pictureUrl is set through setPictureUrl with the WX platform rather than assigned,
        // matching how WxUserInfoResponse fills it.
        userInfo.setPictureUrl(ePlatform.WX, pictureUrl == null ? "" : pictureUrl);
        userInfo.country = country == null ? "" : country;
        userInfo.province = province == null ? "" : province;
        userInfo.city = city == null ? "" : city;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return userInfo;
  }

  private static boolean insertPersonInfo(UserInfo userInfo)
  {
    Logger.debug("WXUserTableModel", "insertUserPersonInfo:");
    ContentValues values = personInfoToValues(userInfo);
    return UserDbHelper.getInstance().insert("wx_user_info", null, values) != -1L;
  }

  private static boolean updatePersonInfo(UserInfo userInfo)
  {
    Logger.debug("WXUserTableModel", "updateUserPersonInfo:");
    ContentValues values = personInfoToValues(userInfo);
    // Dropping create_at keeps the row's original creation time; only update_at is refreshed.
    values.remove("create_at");
    String selection = " `open_id` = ? ";
    String[] selectionArgs = new String[1];
    selectionArgs[0] = userInfo.openId;
    return UserDbHelper.getInstance().update("wx_user_info", values, selection, selectionArgs) != 0;
  }

  public static UserInfo getPersonInfo(String openId)
  {
    UserDbHelper dbHelper = UserDbHelper.getInstance();
    String[] columns = null;
    String selection = " `open_id` = ? ";
    String[] selectionArgs = new String[1];
    selectionArgs[0] = openId;
    // A limit of "1" is enough because open_id is unique.
    Cursor cursor = dbHelper.query("wx_user_info", columns, selection, selectionArgs, null, null, null, "1");
    UserInfo userInfo = cursorToPersonInfo(cursor);
    if (cursor != null)
      cursor.close();
    return userInfo;
  }

  public static boolean savePersonInfo(UserInfo userInfo)
  {
    Logger.debug("WXUserTableModel", "savePersonInfo:");
    // A profile for an unknown open_id inserts a row that has only profile columns and no tokens.
    if ((userInfo == null) || (userInfo.openId == null))
      return false;
    if (exists(userInfo.openId))
      return updatePersonInfo(userInfo);
    return insertPersonInfo(userInfo);
  }
}
