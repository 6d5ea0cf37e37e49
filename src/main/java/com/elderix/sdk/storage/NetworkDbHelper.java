/*
 * Stores string preferences in a local SQLite database, keyed by an integer id plus a text key.
 * Reads and writes catch every exception and discard it, so a failed read returns the caller's
 * default and a failed write does nothing.
 */
package com.elderix.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NetworkDbHelper extends SQLiteOpenHelper {

	public NetworkDbHelper(Context context) {
		// Schema version 1; raising it makes the framework call onUpgrade with the old and new
		// numbers.
		super(context, "ce-network.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			try {
				// The composite primary key allows one value per (id, key) pair, which
				// putPreference relies on to overwrite rather than duplicate.
				String queryString = "CREATE TABLE PREFERENCE(" + "id TEXT, " + "key TEXT, "
						+ "value TEXT, " + "PRIMARY KEY(id, key)" + ");";

				db.execSQL(queryString);

				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Walks each version after oldVersion up to newVersion; no version has a migration case
		// yet, so an upgrade leaves the schema unchanged.
		int version = oldVersion + 1;

		while (version <= newVersion) {
			switch (version)
			{
			default:
				break;
			}

			version += 1;
		}
	}

	/**
	 * Deletes every row in one transaction.
	 */
	public synchronized void clearPreferences() {
		try {
			SQLiteDatabase db = getWritableDatabase();

			db.beginTransaction();
			try {
				String queryString = "DELETE FROM PREFERENCE ;";

				db.execSQL(queryString);

				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The id column has TEXT affinity, so an int stored as 5 is kept as '5' and matches the
	 * String.valueOf(id) argument here.
	 */
	public synchronized String getPreference(int id, String key, String defaultValue) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String queryString = "SELECT value FROM PREFERENCE WHERE id = ? AND key = ?";

			cursor = db.rawQuery(queryString, new String[] { String.valueOf(id), key });

			// With no matching row or any exception, defaultValue is returned unchanged.
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					defaultValue = cursor.getString(0);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return defaultValue;
	}

	public synchronized void putPreference(int id, String key, String value) {
		ContentValues values = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			values = new ContentValues();
			values.put("id", id);
			values.put("key", key);
			values.put("value", value);

			// CONFLICT_REPLACE replaces the row with the same (id, key), so a put on an existing
			// key overwrites the old value.
			db.insertWithOnConflict("PREFERENCE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
		} finally {
			if (values != null)
				values.clear();
		}
	}

}
