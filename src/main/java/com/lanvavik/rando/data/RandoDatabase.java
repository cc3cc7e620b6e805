/*
 * Stores received and sent randos in two SQLite tables of the same shape, through one instance
 * held in a static field. Each replace call clears a table and then inserts a whole fetched list,
 * writing the image URL and each coordinate as encrypted text. Reads return a cursor ordered
 * newest first, and fromCursor turns each row back into a Rando that decrypts its coordinates on
 * demand. A change of schema version drops every listed table, including two that onCreate does
 * not create, and rebuilds empty ones; wasUpgraded reports when that happened.
 */
package com.lanvavik.rando.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RandoDatabase extends SQLiteOpenHelper
{
	private static RandoDatabase instance = null;
	/**
	 * Set by onUpgrade and reset by wasUpgraded, so it reports only an upgrade that ran during
	 * that call's open.
	 */
	private boolean upgraded = false;
	
	/**
	 * Includes randos and randos_data, which are dropped on upgrade but not created by onCreate.
	 */
	private static final String[] tableNames = new String[] {"randos", "randos_data", "randos_received", "randos_sent"};
	/**
	 * This projection fixes the cursor column order for queryRandos, and fromCursor reads by these
	 * indices: 3 is sent_longitude and 4 is sent_latitude, although createTable declares latitude
	 * first.
	 */
	private static final String[] columnNames = new String[] {"_id", "rando_id", "image_url", "sent_longitude", "sent_latitude", "read_longitude", "read_latitude", "modified"};
	
	private RandoDatabase(Context context)
	{
		super(context, "randos.db", null, 6);
	}
	
	public static RandoDatabase getInstance(Context context)
	{
		if (instance == null)
			instance = new RandoDatabase(context);
		return instance;
	}
	
	@Override
	protected final void finalize() throws Throwable
	{
		super.finalize();
		
		getWritableDatabase().close();
	}
	
	public final boolean wasUpgraded()
	{
		// SQLiteOpenHelper runs onUpgrade only while opening, and getWritableDatabase reuses a
		// database that is already open, so once it is open this returns false.
		upgraded = false;
		
		// opening the database triggers onUpgrade if the schema version changed
		getWritableDatabase();
		
		return upgraded;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		createTable(db, "randos_received");
		createTable(db, "randos_sent");
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Existing rows are discarded rather than migrated.
		for (String tableName : tableNames)
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
		upgraded = true;
	}
	
	private static void createTable(SQLiteDatabase database, String name)
	{
		database.execSQL("CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, rando_id INTEGER, image_url TEXT, sent_latitude TEXT, sent_longitude TEXT, read_latitude TEXT, read_longitude TEXT," + "modified INTEGER)");
	}
	
	/**
	 * All rows go into one transaction, so an exception partway rolls back every insert from this
	 * call. Coordinates are converted with Double.toString and then encrypted, so a missing
	 * location is stored as the encrypted text of Double.MAX_VALUE.
	 */
	private synchronized void insertRandos(String tableName, Rando[] randos)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try
		{
			for (Rando rando: randos)
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("rando_id", Integer.valueOf(rando.getRandoId()));
				contentValues.put("image_url", rando.getImageUrl());
				contentValues.put("sent_latitude", Rando.encrypt(Double.toString(rando.getSentLatitude())));
				contentValues.put("sent_longitude", Rando.encrypt(Double.toString(rando.getSentLongitude())));
				contentValues.put("read_latitude", Rando.encrypt(Double.toString(rando.getReadLatitude())));
				contentValues.put("read_longitude", Rando.encrypt(Double.toString(rando.getReadLongitude())));
				contentValues.put("modified", Long.valueOf(rando.getModified()));
				
				db.insert(tableName, "null", contentValues);
			}
			
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Removes the row with this rando_id.
	 */
	public final void deleteReceivedRando(Rando rando)
	{ deleteRando("randos_received", rando); }
	
	public final void deleteSentRando(Rando rando)
	{ deleteRando("randos_sent", rando); }
	
	private synchronized boolean deleteRando(String tableName, Rando rando)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		String whereClause = "rando_id=?";
		String[] whereArgs = new String[] {Integer.toString(rando.getRandoId())};
		
		// Returns true only when exactly one row matched; zero or duplicate rows give false.
		return (db.delete(tableName, whereClause, whereArgs) == 1);
	}
	
	public final synchronized int getReceivedCount()
	{ return countRows("randos_received"); }
	
	public final synchronized int getSentCount()
	{ return countRows("randos_sent"); }
	
	private int countRows(String tableName)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from " + tableName, null);
		// -1 marks a count query that returned no row.
		int count = (cursor.moveToFirst() ? cursor.getInt(0) : -1);
		cursor.close();
		return count;
	}
	
	public final Cursor getReceivedCursor()
	{ return queryRandos("randos_received"); }
	
	public final Cursor getSentCursor()
	{ return queryRandos("randos_sent"); }
	
	private synchronized Cursor queryRandos(String tableName)
	{
		SQLiteDatabase db = getReadableDatabase();
		return db.query(tableName, columnNames, null, null, null, null, "modified DESC");
	}
	
	public final synchronized boolean hasReceivedRando(String randoId)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from randos_received where rando_id=?", new String[] {String.valueOf(randoId)});
		// A rando_id stored twice counts as 2, so this returns false for duplicates as well as for
		// absence.
		int count = (cursor.moveToFirst() ? cursor.getInt(0) : 0);
		cursor.close();
		return (count == 1);
	}
	
	public final synchronized void clearAll()
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete("randos_received", null, null);
		db.delete("randos_sent", null, null);
	}
	
	private synchronized void clearTable(String table)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete(table, null, null);
	}
	
	public final void replaceReceivedRandos(Rando[] randos)
	{
		// The clear commits on its own before the insert transaction starts.
		clearTable("randos_received");
		insertRandos("randos_received", randos);
	}
	
	public final void replaceSentRandos(Rando[] randos)
	{
		clearTable("randos_sent");
		insertRandos("randos_sent", randos);
	}
	
	/**
	 * Expects a cursor from getReceivedCursor or getSentCursor; index 0 holds _id and is skipped.
	 */
	public static Rando fromCursor(Cursor c)
	{
		int randoId = c.getInt(1);
		String imageUrl = c.getString(2);
		
		String sLongitude = c.getString(3);
		String sLatitude = c.getString(4);
		String rLongitude = c.getString(5);
		String rLatitude = c.getString(6);
		long modified = c.getLong(7);
		
		return new Rando(randoId, imageUrl, sLongitude, sLatitude, rLongitude, rLatitude, modified);
	}
}
