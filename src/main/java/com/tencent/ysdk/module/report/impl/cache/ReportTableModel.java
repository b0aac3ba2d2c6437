/*
 * Caches Serializable objects per type string as Java-serialized blobs in report_cgi and reads
 * them back. saveAll replaces the rows of a type inside one transaction by calling deleteByType
 * and then inserting, and loadByType turns the rows of a type back into objects. All three methods
 * are static synchronized, so they never overlap with one another.
 */
package com.tencent.ysdk.module.report.impl.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.framework.storage.BaseDao;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableModel extends BaseDao {

	protected static final String[] keyColumns = { "key" };

	public synchronized static void deleteByType(final String type) {
		if (StringUtils.isEmpty(type))
			return;

		try {
			ReportCacheDatabase.getInstance().delete("report_cgi", "type = ?", new String[] { type });
		} catch (Exception e) {
			Logger.exception("YSDK_ReportTableModel", e);
		}
	}

	/**
	 * A null list throws before any check, and an empty list or empty type returns without
	 * touching the database. Only the first 20 elements are visited, and null elements still take
	 * a slot: with 25 elements where index 3 is null, indices 0 to 19 are visited and 19 rows are
	 * written.
	 */
	public synchronized static void saveAll(String type, final List list) {
		int count = list.size();
		if (count == 0)
			return;
		// 数据库最多承载20条缓存记录
		count = count > 20 ? 20 : count;

		if (StringUtils.isEmpty(type))
			return;
		final SQLiteDatabase db = ReportCacheDatabase.getInstance().getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete runs on the same database inside the transaction, so if the inserts then
			// fail, the old rows come back.
			deleteByType(type);
			// One ContentValues is reused and cleared after each row so no column carries over
			// into the next row.
			ContentValues values = new ContentValues();
			for (int i = 0; i < count; i++) {
				final Serializable serializable = (Serializable) list.get(i);
				if (serializable == null) {
					values.clear();
					continue;
				}

				values.put("type", type);

				ByteArrayOutputStream out = new ByteArrayOutputStream(512);
				ObjectOutputStream oout = null;
				try {
					oout = new ObjectOutputStream(out);
					oout.writeObject(serializable);
				} catch (IOException e1) {
				} finally {
					try {
						if (oout != null)
							oout.close();
					} catch (IOException e2) {
					}
					try {
						out.close();
					} catch (IOException e2) {
					}
				}

				values.put("blob", out.toByteArray());
				db.insert("report_cgi", null, values);
				values.clear();
			}
			// An exception thrown before this line skips setTransactionSuccessful, so
			// endTransaction rolls back the inserts.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.exception("YSDK_ReportTableModel", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * An empty type gives an empty synchronized list. Rows whose blob cannot be read back as an
	 * object are left out, and if the query or cursor fails, the rows read so far are returned
	 * after the error is logged.
	 */
	public synchronized static List loadByType(final String type) {
		final List ret = Collections.synchronizedList(new ArrayList());
		if (StringUtils.isEmpty(type)) {
			return ret;
		}
		Cursor cursor = null;
		try {
			cursor = ReportCacheDatabase.getInstance().query("report_cgi", null, "type = ?", new String[] { type },
					null,
					null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					final byte[] blob = cursor.getBlob(cursor.getColumnIndex("blob"));
					ByteArrayInputStream in = new ByteArrayInputStream(blob);
					ObjectInputStream oin = null;
					Serializable o = null;
					try {
						oin = new ObjectInputStream(in);
						o = (Serializable) oin.readObject();
					} catch (Exception e1) {
					} finally {
						try {
							if (oin != null)
								oin.close();
						} catch (IOException e2) {
						}
						try {
							in.close();
						} catch (IOException e2) {
						}
					}

					if (null != o) {
						ret.add(o);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.exception("YSDK_ReportTableModel", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return ret;
	}
}
