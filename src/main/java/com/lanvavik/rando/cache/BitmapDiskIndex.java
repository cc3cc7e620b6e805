/*
 * Keeps a SQLite table of cached bitmap files (key, path, storage source, byte size, last-used
 * time and expiry time) along with an in-memory copy of key to path. The map is filled from the
 * table when the object is built and rebuilt after expired rows are deleted. addEntry writes to
 * both the table and the map, and evictOldest removes the least recently used row from both.
 * touchPath stamps the use time in the table but reads its answer from the map. Methods that touch
 * the table or the map are synchronized on the instance, and those that use the database open and
 * close a handle on each call.
 */
package com.lanvavik.rando.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.HashMap;

// Index of the files in the bitmap cache directories, kept in a database
// and mirrored in memory as a map from key to file path.
final class BitmapDiskIndex extends SQLiteOpenHelper
{
	private static final String TABLE_NAME = "bitmaps";
	private static final String COL_ID = BaseColumns._ID;
	private static final String COL_KEY = "key";
	private static final String COL_PATH = "path";
	private static final String COL_SOURCE = "source";
	private static final String COL_SIZE = "size";
	private static final String COL_LAST_USED = "last_used";
	private static final String COL_EXPIRES = "expires";
	private static final int DATABASE_VERSION = 2;
	/**
	 * Only onUpgrade sets this, and SQLiteOpenHelper calls onUpgrade when the stored version is
	 * lower than DATABASE_VERSION; the constructor opens the database, so the flag is settled by
	 * the time construction returns.
	 */
	private boolean upgraded = false;
	/**
	 * When several rows share a key, the map keeps the path of whichever row the query returns
	 * last.
	 */
	private HashMap pathsByKey = new HashMap();	// In memory map of file paths indexed by key

	public BitmapDiskIndex(Context context)
	{
		super(context, "bitmapfilecache.db", null, DATABASE_VERSION);
		// Opening the database here runs onCreate or onUpgrade before the map is filled.
		loadIndex();
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + 
					COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					COL_KEY + " TEXT, " +
					COL_PATH + " TEXT, " +
					COL_SOURCE + " INTEGER, " + 
					COL_SIZE + " INTEGER, " +
					COL_LAST_USED + " INTEGER, " +
					COL_EXPIRES + " INTEGER)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Recreating the table drops every row while the files stay on disk, so callers that see
		// isUpgraded() must clear the directories themselves.
		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + 
				COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				COL_KEY + " TEXT, " +
				COL_PATH + " TEXT, " +
				COL_SOURCE + " INTEGER, " + 
				COL_SIZE + " INTEGER, " +
				COL_LAST_USED + " INTEGER, " +
				COL_EXPIRES + " INTEGER)");
		upgraded = true;
	}

	public final boolean isUpgraded()
	{
		return upgraded;
	}

	// Reloads the in-memory map of keys to file paths from the database.
	private synchronized void loadIndex()
	{
		pathsByKey.clear();
		final SQLiteDatabase db = getWritableDatabase();
		final Cursor cursor = db.query(TABLE_NAME, new String[]{COL_KEY, COL_PATH}, null, null, null, null, null);

		// An empty table makes moveToFirst return false and leaves the map empty.
		if (cursor.moveToFirst())
		{
			final int keyCol = cursor.getColumnIndex(COL_KEY);
			final int pathCol = cursor.getColumnIndex(COL_PATH);

			do {
				pathsByKey.put(cursor.getString(keyCol), cursor.getString(pathCol));
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}

		cursor.close();
		db.close();
	}

	public final synchronized String touchPath(String key)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(COL_LAST_USED, System.currentTimeMillis());
		// Every row with this key gets the new time, and that time is what evictOldest sorts on.
		db.update(TABLE_NAME, cv, COL_KEY + "=?", new String[]{String.valueOf(key)});
		db.close();
		// The path comes from the map, so an unknown key returns null and the update above changes
		// no rows.
		return (String)pathsByKey.get(key);
	}

	public final synchronized boolean containsPath(String path)
	{
		// This scans every value, so its cost grows with the number of entries.
		return pathsByKey.values().contains(path);
	}

	public final synchronized void deleteExpired()
	{
		final long now = System.currentTimeMillis();
		final SQLiteDatabase db = getWritableDatabase();
		// Rows whose expiry is before now are removed, and the map is then rebuilt so that
		// containsPath stops matching their paths.
		db.delete(TABLE_NAME, COL_EXPIRES + "<?", new String[]{Long.toString(now)});
		db.close();
		loadIndex();
	}

	public final synchronized void addEntry(String url, String filePath, int source, long fileSize)
	{
		ContentValues cv = new ContentValues();
		cv.put(COL_PATH, filePath);
		cv.put(COL_KEY, url);
		cv.put(COL_SOURCE, source);
		cv.put(COL_SIZE, fileSize);
		cv.put(COL_LAST_USED, System.currentTimeMillis());
		// The expiry is insert time plus 28 days (2,419,200,000 ms); touchPath does not extend it.
		cv.put(COL_EXPIRES, System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 28));
		SQLiteDatabase db = getWritableDatabase();
		// A key that already exists gets a second row rather than a replacement, while the map
		// keeps only the newest path.
		db.insert(TABLE_NAME, "", cv);
		db.close();
		pathsByKey.put(url, filePath);
	}

	public final synchronized long getSizeBySource(int source)
	{
		SQLiteDatabase db = getReadableDatabase();
		// The source is concatenated into the selection as an int, and the aggregate sums the
		// sizes of that source only.
		Cursor c = db.query(TABLE_NAME, new String[]{"SUM(" + COL_SIZE + ")"}, COL_SOURCE + "=" + source, null, null, null, null);

		long size = 0;

		if (c.moveToFirst())
		{
			size = c.getLong(0);
		}

		c.close();
		db.close();

		return size;
	}

	public final synchronized String evictOldest()
	{
		String path = null;
		SQLiteDatabase db = getWritableDatabase();
		// Ordering by last-used time ascending with a limit of 1 selects the least recently used
		// row across all sources.
		Cursor c = db.query(TABLE_NAME, new String[]{COL_KEY, COL_PATH}, null, null, null, null, COL_LAST_USED + " ASC", "1");

		if (c.moveToFirst())
		{
			String key = c.getString(0);
			path = c.getString(1);
			// Deleting by key removes every row sharing it, but only the selected row's path is
			// returned for the caller to delete.
			db.delete(TABLE_NAME, COL_KEY + "=?", new String[]{key});
			pathsByKey.remove(key);
		}

		c.close();
		db.close();
		return path;
	}
}
