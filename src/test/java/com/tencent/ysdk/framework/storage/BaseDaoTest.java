/*
 * Checks BaseDao's column encryption against a one-table SQLite database. SecretDao writes open_id
 * as plain text and token through putEncrypted, then reads the token back twice: raw with
 * getString and through getDecryptedString. The stored value must be non-empty and must not
 * contain the plain token, while the decrypted read must return the token unchanged.
 */
package com.tencent.ysdk.framework.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

    /**
     * Passes its database name and version 1 to BaseDbHelper; onUpgrade has nothing to do while
     * the schema stays at version 1.
     */
    static class SecretDbHelper extends BaseDbHelper {
        SecretDbHelper(Context context) {
            super(context, "SecretTest", 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE secret (open_id TEXT, token TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static class SecretDao extends BaseDao {
        /**
         * Every insert and query goes through this one helper, so save and both reads work on the
         * same database.
         */
        private final SecretDbHelper helper;

        SecretDao(SecretDbHelper helper) {
            this.helper = helper;
        }

        boolean save(String openId, String token) {
            ContentValues values = new ContentValues();
            putPlain(values, "open_id", openId);
            putEncrypted(values, "token", token);
            // Follows the SQLiteDatabase rule that insert returns -1 on failure, which becomes
            // false here.
            return helper.insert("secret", null, values) != -1;
        }

        String storedToken(String openId) {
            // A limit of 1 gives at most one row for moveToFirst to land on, and the finally block
            // closes the cursor even if reading throws.
            Cursor c = helper.query("secret", null, "open_id = ?", new String[] {openId}, null, null, null, "1");
            try {
                c.moveToFirst();
                // The column text exactly as stored, still encrypted.
                return getString(c, "token");
            } finally {
                c.close();
            }
        }

        String readToken(String openId) {
            Cursor c = helper.query("secret", null, "open_id = ?", new String[] {openId}, null, null, null, "1");
            try {
                c.moveToFirst();
                // The same row as storedToken, this time decrypted by BaseDao.
                return getDecryptedString(c, "token");
            } finally {
                c.close();
            }
        }
    }

    @Test
    public void encryptedColumnRoundTrip() {
        SecretDbHelper helper = new SecretDbHelper(RuntimeEnvironment.getApplication());
        SecretDao dao = new SecretDao(helper);

        assertTrue(dao.save("open1", "access-token-123"));

        String stored = dao.storedToken("open1");
        assertFalse(stored.isEmpty());
        assertNotEquals("access-token-123", stored);
        // Also fails an encoding that only wraps the plain token instead of replacing it.
        assertFalse(stored.contains("access-token-123"));
        assertEquals("access-token-123", dao.readToken("open1"));
        helper.close();
    }
}
