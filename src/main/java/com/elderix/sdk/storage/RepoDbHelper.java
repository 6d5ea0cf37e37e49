/*
 * Keeps the SDK's local ad state in one SQLite database: preferences, ad network update times,
 * per-ad-unit request and response counts by date, campaign records, stored response payloads and
 * frequency-cap counters per label and sliding window. Every public method is synchronized on the
 * helper, so calls through one instance run one at a time. Readers build plain row objects from
 * cursors by column position, so the column order in onCreate and the order read by each
 * fromCursor must stay in step. Most failures are logged or ignored and turned into empty lists,
 * -1 or no-ops rather than thrown.
 */
package com.elderix.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.SlotEntry;
import com.elderix.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

public class RepoDbHelper extends SQLiteOpenHelper {

	public RepoDbHelper(Context context) {
		// Version 2 adds the label frequency-cap table through onUpgrade; a fresh install at
		// version 2 gets it straight from onCreate.
		super(context, "ce-repo.db", null, 2);
	}

	/**
	 * Holds one ADUNIT_STAT row; fromCursor reads id, date, request and response as columns 0 to
	 * 3.
	 */
	public static class AdUnitStatRow {
		public int id;
		public long date;
		public int request;
		public int response;

		/**
		 * Returns null if any column read fails, and callers skip null rows.
		 */
		public static AdUnitStatRow fromCursor(Cursor cursor) {
			AdUnitStatRow row = null;
			try {
				row = new AdUnitStatRow();
				row.id = cursor.getInt(0);
				row.date = cursor.getLong(1);
				row.request = cursor.getInt(2);
				row.response = cursor.getInt(3);
			} catch (Exception e) {
				Logger.logException(e);
				row = null;
			}
			return row;
		}
	}

	/**
	 * Holds one CAMPAIGN row; fromCursor reads columns 0 to 7 in the order they are declared in
	 * onCreate.
	 */
	public static class CampaignRow {
		public String campaignId;
		public int status;
		public int reused;
		public long totalFileSize;
		public long lastView;
		public int totalImpression;
		public int totalClick;
		public int allowedImpression;
		/**
		 * Not a stored column and not read from the cursor, so it is true for every row built
		 * here.
		 */
		public boolean enabled = true;

		/**
		 * Returns null on a failed column read; getCampaigns drops such rows.
		 */
		public static CampaignRow fromCursor(Cursor cursor) {
			CampaignRow row = null;
			try {
				row = new CampaignRow();
				row.campaignId = cursor.getString(0);
				row.status = cursor.getInt(1);
				row.reused = cursor.getInt(2);
				row.totalFileSize = cursor.getLong(3);
				row.lastView = cursor.getLong(4);
				row.totalImpression = cursor.getInt(5);
				row.totalClick = cursor.getInt(6);
				row.allowedImpression = cursor.getInt(7);
			} catch (Exception e) {
				Logger.logException(e);
				row = null;
			}
			return row;
		}
	}

	/**
	 * Holds one AD_LABELS_FREQCAP row, columns 0 to 4 in declaration order.
	 */
	public static class LabelFreqCapRow {
		public String labelName;
		public int slidingWindow;
		public long firstView;
		public int impressions;
		public int freqCap;

		public static LabelFreqCapRow fromCursor(Cursor cursor) {
			LabelFreqCapRow row = null;
			try {
				row = new LabelFreqCapRow();
				row.labelName = cursor.getString(0);
				row.slidingWindow = cursor.getInt(1);
				row.firstView = cursor.getLong(2);
				row.impressions = cursor.getInt(3);
				row.freqCap = cursor.getInt(4);
			} catch (Exception e) {
				Logger.logException(e);
				row = null;
			}
			return row;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All tables are created in one transaction; if any statement throws, the success flag is
		// never set and endTransaction rolls back every table created so far.
		try {
			db.beginTransaction();
			try {
				String queryString = "CREATE TABLE IF NOT EXISTS PREFERENCE (" + "key TEXT PRIMARY KEY, "
						+ "value TEXT" + ");";

				db.execSQL(queryString);

				queryString = "CREATE TABLE IF NOT EXISTS ADNETWORK (" + "id INTEGER PRIMARY KEY, "
						+ "updated_time INTEGER" + ");";

				db.execSQL(queryString);

				queryString = "CREATE TABLE IF NOT EXISTS ADUNIT_STAT ("
						+ "id INTEGER, "
						+ "date INTEGER, "
						+ "request INTEGER, "
						+ "response INTEGER, "
						+ "PRIMARY KEY (id, date)"
						+ ");";

				db.execSQL(queryString);

				queryString = "CREATE TABLE IF NOT EXISTS CAMPAIGN ("
						+ "campaign_id TEXT, "
						+ "status INTEGER, "
						+ "reused INTEGER, "
						+ "total_file_size INTEGER, "
						+ "last_view INTEGER, "
						+ "total_impression INTEGER, "
						+ "total_click INTEGER, "
						+ "allowed_impression INTEGER, "
						+ "PRIMARY KEY (campaign_id)"
						+ ");";

				db.execSQL(queryString);

				// AUTOINCREMENT gives each response a resp_id that is not reused after deletion;
				// insertResponse returns it.
				queryString = "CREATE TABLE IF NOT EXISTS RESPONSE ("
						+ "resp_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "data TEXT);";

				db.execSQL(queryString);

				queryString = "CREATE TABLE IF NOT EXISTS AD_FREQCAP ("
						+ "campaign_id TEXT , "
						+ "sliding_window INTEGER , "
						+ "first_view INTEGER , "
						+ "impressions INTEGER , "
						+ "PRIMARY KEY (campaign_id, sliding_window)"
						+ ");";

				db.execSQL(queryString);

				// Same definition as in migrateToVersion2, so fresh installs and upgraded ones end
				// with the same table.
				queryString = "CREATE TABLE IF NOT EXISTS AD_LABELS_FREQCAP ("
						+ "label_name TEXT , "
						+ "sliding_window INTEGER , "
						+ "first_view INTEGER , "
						+ "impressions INTEGER , "
						+ "freq_cap INTEGER, "
						+ "PRIMARY KEY (label_name, sliding_window)"
						+ ");";

				db.execSQL(queryString);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies each step from oldVersion + 1 through newVersion in order; from version 1 to 2
		// this runs only case 2.
		int version = oldVersion + 1;

		while (version <= newVersion) {
			switch (version)
			{
			case 2:
			{
				migrateToVersion2(db);
			}
			break;
			default:
				break;
			}

			version += 1;
		}
	}

	/**
	 * Empties AD_FREQCAP and adds AD_LABELS_FREQCAP in one transaction; IF NOT EXISTS makes the
	 * create a no-op if the table is already present.
	 */
	private synchronized void migrateToVersion2(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			String queryString = "DELETE FROM AD_FREQCAP ;";

			db.execSQL(queryString);

			queryString = "CREATE TABLE IF NOT EXISTS AD_LABELS_FREQCAP ("
					+ "label_name TEXT , "
					+ "sliding_window INTEGER , "
					+ "first_view INTEGER , "
					+ "impressions INTEGER , "
					+ "freq_cap INTEGER, "
					+ "PRIMARY KEY (label_name, sliding_window)"
					+ ");";

			db.execSQL(queryString);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Empties six tables inside one transaction, so either all of them are cleared or, if one
	 * delete throws, none are; failures are ignored.
	 */
	public synchronized void clearAll() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			String queryString = null;
			try {
				queryString = "DELETE FROM PREFERENCE ;";
				db.execSQL(queryString);

				queryString = "DELETE FROM ADNETWORK ;";
				db.execSQL(queryString);

				queryString = "DELETE FROM ADUNIT_STAT ;";
				db.execSQL(queryString);

				queryString = "DELETE FROM CAMPAIGN ;";
				db.execSQL(queryString);

				queryString = "DELETE FROM RESPONSE ;";
				db.execSQL(queryString);

				queryString = "DELETE FROM AD_LABELS_FREQCAP ;";
				db.execSQL(queryString);

				db.setTransactionSuccessful();
			} catch (Exception e1) {
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The database is opened and queried outside the try, so a failure there reaches the caller
	 * instead of yielding an empty list.
	 */
	public synchronized List<AdUnitStatRow> getAdUnitStats() {
		List<AdUnitStatRow> list = new LinkedList<AdUnitStatRow>();

		SQLiteDatabase db = getReadableDatabase();

		// Selects all columns, so the cursor columns follow the table's declared order that
		// AdUnitStatRow.fromCursor depends on.
		Cursor cursor = db.query(false, "ADUNIT_STAT", null, null, null, null, null, null, null);

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					AdUnitStatRow row = AdUnitStatRow.fromCursor(cursor);
					if (row != null) {
						list.add(row);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}

		return list;
	}

	/**
	 * CONFLICT_REPLACE keeps one row per (id, date); a second insert for the same pair overwrites
	 * the earlier counts instead of adding to them.
	 */
	public synchronized void insertAdUnitStat(int id, long date, int request, int response) {
		ContentValues values = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			values = new ContentValues();
			values.put("id", id);
			values.put("date", date);
			values.put("request", request);
			values.put("response", response);

			db.insertWithOnConflict("ADUNIT_STAT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (values != null)
				values.clear();
		}
	}

	/**
	 * The comparison is strict, so rows whose date equals the argument are kept.
	 */
	public synchronized void deleteAdUnitStatsBefore(long date) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String queryString = "DELETE FROM ADUNIT_STAT WHERE date < ? ";

			String[] args = new String[] { String.valueOf(date) };

			db.execSQL(queryString, args);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// LabelFreqCapRow

	public synchronized void insertLabelFreqCap(String labelName, int slidingWindow, long first_view, int impressions,
			int freqCap) {
		// Replaces any existing row for the same (label_name, sliding_window) pair.
		ContentValues values = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			values = new ContentValues();
			values.put("label_name", labelName);
			values.put("sliding_window", slidingWindow);
			values.put("first_view", first_view);
			values.put("impressions", impressions);
			values.put("freq_cap", freqCap);

			db.insertWithOnConflict("AD_LABELS_FREQCAP", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (values != null)
				values.clear();
		}

	}

	/**
	 * Removes only the row for this exact label and window pair.
	 */
	public synchronized void deleteLabelFreqCap(String labelName, Integer slidingWindow) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String queryString = "DELETE FROM AD_LABELS_FREQCAP where label_name=? and sliding_window=? ";

			db.execSQL(queryString, new Object[] { labelName, slidingWindow });

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Returns an empty list if the table is empty or reading fails; rows that fail to parse are
	 * skipped.
	 */
	public synchronized List<LabelFreqCapRow> getLabelFreqCaps() {
		List<LabelFreqCapRow> list = new LinkedList<LabelFreqCapRow>();

		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(false, "AD_LABELS_FREQCAP", null, null, null, null, null, null, null);
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						LabelFreqCapRow row = LabelFreqCapRow.fromCursor(cursor);
						if (row != null) {
							list.add(row);
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * Deletes rows whose first_view lies more than sliding_window * 1000 from timeReference in
	 * either direction, e.g. window 60, first_view 1000, timeReference 70000: |70000 - 1000| =
	 * 69000 > 60000, so the row goes.
	 */
	public synchronized void deleteExpiredLabelFreqCaps(long timeReference) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// timeReference is a long, so concatenating it puts only a number into the statement.
			String queryString = "DELETE FROM AD_LABELS_FREQCAP WHERE abs(" + timeReference
					+ "-first_view) > (sliding_window * 1000)";
			db.execSQL(queryString);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Rows are returned in the order the query yields them; unreadable rows are dropped after
	 * logging.
	 */
	public synchronized List<CampaignRow> getCampaigns() {
		List<CampaignRow> list = new LinkedList<CampaignRow>();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			// SELECT * relies on the column order declared in onCreate matching
			// CampaignRow.fromCursor.
			String queryString = "SELECT * FROM CAMPAIGN";

			cursor = db.rawQuery(queryString, null);

			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							CampaignRow row = CampaignRow.fromCursor(cursor);
							if (row != null) {
								list.add(row);
							}
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Removes every campaign whose status is the MARK_DELETED value.
	 */
	public synchronized void deleteMarkedCampaigns() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String queryString = "DELETE FROM CAMPAIGN WHERE  status = ? ";

			// Matches on the enum's ordinal, so the order of Ad2.ProfileState values must
			// stay fixed for stored status values to keep their meaning.
			String[] args = new String[] { String.valueOf(Ad2.ProfileState.MARK_DELETED.ordinal()) };

			db.execSQL(queryString, args);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Replaces the whole row for campaignId, so every field must be supplied, not just the changed
	 * ones.
	 */
	public synchronized void insertCampaign(String campaignId, int status, int reused, long totalFileSize,
			long lastView, int totalImpression, int totalClick, int allowedImpression) {
		ContentValues values = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			values = new ContentValues();
			values.put("campaign_id", campaignId);
			values.put("status", status);
			values.put("reused", reused);
			values.put("total_file_size", totalFileSize);
			values.put("last_view", lastView);
			values.put("total_impression", totalImpression);
			values.put("total_click", totalClick);
			values.put("allowed_impression", allowedImpression);

			db.insertWithOnConflict("CAMPAIGN", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (values != null)
				values.clear();
		}
	}

	/**
	 * A campaign id with no matching row deletes nothing and raises no error.
	 */
	public synchronized void deleteCampaign(String campaignId) {
		ContentValues values = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			String queryString = "DELETE FROM CAMPAIGN WHERE campaign_id = ?";

			String[] args = new String[] { campaignId };

			db.execSQL(queryString, args);

		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (values != null)
				values.clear();
		}
	}

	/**
	 * Updates only rows that already exist; a slot with no matching (label, window) row is not
	 * inserted. Each slot maps getTimeMillis to first_view, getMaxDepth to impressions and
	 * getWeight to sliding_window, and a failure on one slot is logged without stopping the rest.
	 */
	public synchronized void updateLabelFreqCaps(String labelName, List<SlotEntry> slots) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			for (SlotEntry slot : slots) {
				try {
					String queryString = String.format("update %s set first_view=?, impressions=? where label_name=? and sliding_window=?", "AD_LABELS_FREQCAP");
					db.execSQL(queryString, new Object[] { slot.getTimeMillis(), slot.getMaxDepth(), labelName, slot.getWeight() });
				} catch (Exception e1) {
					Logger.logException(e1);
				}
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Returns responses keyed by resp_id (column 0) with the stored data (column 1); empty if
	 * reading fails.
	 */
	public synchronized SparseArray<String> getResponses() {
		SparseArray<String> list = new SparseArray<String>();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			String queryString = "SELECT * FROM RESPONSE";

			cursor = db.rawQuery(queryString, null);

			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						do {
							// The same resp_id cannot appear twice because it is the primary key,
							// so no entry is overwritten.
							list.put(cursor.getInt(0), cursor.getString(1));
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Returns the new resp_id, or -1 if the insert fails or throws.
	 */
	public synchronized int insertResponse(String data) {
		int respId = -1;
		ContentValues values = null;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			values = new ContentValues();
			values.put("data", data);

			// SQLiteDatabase.insert returns the new rowid, which for an INTEGER PRIMARY KEY column
			// equals resp_id, and -1 on error; the long is narrowed to int.
			respId = (int) db.insert("RESPONSE", null, values);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (values != null)
				values.clear();
		}

		return respId;
	}

	/**
	 * Returns the number of rows changed: 1 for an existing respId, 0 for an unknown one, -1 if an
	 * exception is thrown.
	 */
	public synchronized int updateResponse(int respId, String data) {
		int ret = -1;

		ContentValues values = null;
		try {
			SQLiteDatabase db = getWritableDatabase();

			values = new ContentValues();
			values.put("data", data);
			// respId is an int, so building the where clause by concatenation inserts only a
			// number.
			String whereClause = "resp_id=" + respId;
			ret = db.update("RESPONSE", values, whereClause, null);
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (values != null)
				values.clear();
		}

		return ret;
	}

	/**
	 * Removes the single response with this resp_id; an unknown id deletes nothing.
	 */
	public synchronized void deleteResponse(int respId) {
		ContentValues values = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			String queryString = "DELETE FROM RESPONSE WHERE resp_id = ?";

			String[] args = new String[] { String.valueOf(respId) };

			db.execSQL(queryString, args);

		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (values != null)
				values.clear();
		}
	}

	/**
	 * Removes every stored response without a transaction or reset of the AUTOINCREMENT counter,
	 * so later ids keep rising.
	 */
	public synchronized void clearResponses() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String queryString = "DELETE FROM RESPONSE ;";

			db.execSQL(queryString);

		} catch (Exception e) {
			Logger.logException(e);
		}

	}
}
