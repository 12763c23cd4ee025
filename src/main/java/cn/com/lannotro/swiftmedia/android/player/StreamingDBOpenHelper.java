/*
 * Stores a list of streaming URLs in a one-table SQLite database, keeping each URL with its
 * String.hashCode. open() must run before any other call; it builds the inner SQLiteOpenHelper and
 * puts a writable database in a static field that every instance shares. The insert, update,
 * delete and query methods all go through that field, using either the row id or the URL hash as
 * the key. getAllDatas reads every URL newest first and then closes the shared database, so open()
 * is needed again before further calls.
 */
package cn.com.lannotro.swiftmedia.android.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class StreamingDBOpenHelper
{
	private Context mContext;
	/**
	 * Static, so the database opened most recently by any instance replaces this field for all of
	 * them.
	 */
	public static SQLiteDatabase mStreaingListDatabase;
	private StreamingListDBHelper mDBHelper;

	private static final String DATABASE_NAME = "streaing_list.db";
	private static final int DATABASE_VERSION = 1;

	private class StreamingListDBHelper extends SQLiteOpenHelper
	{
		public StreamingListDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		public StreamingListDBHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when the database file is first created.
			db.execSQL(StreamingListDB.CreateStreamingDB._CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// A version change drops the table and recreates it empty, discarding all stored URLs.
			db.execSQL("DROP TABLE IF EXISTS "
					+ StreamingListDB.CreateStreamingDB.DATABASE_TABLE_NAME);
			onCreate(db);
		}
	}

	public StreamingDBOpenHelper(Context context)
	{
		mContext = context;
	}

	public StreamingDBOpenHelper open() throws SQLException
	{
		mDBHelper = new StreamingListDBHelper(mContext, DATABASE_NAME, null,
				DATABASE_VERSION);
		mStreaingListDatabase = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// Throws NullPointerException if open() has never been called.
		mStreaingListDatabase.close();
	}

	public long insertRow(String url)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(
				StreamingListDB.CreateStreamingDB.STREAING_LIST_NAME, url);
		// The hash lets deleteRow(String) match a URL without comparing the text.
		initialValues.put(
				StreamingListDB.CreateStreamingDB.STREAMING_HASHCODE,
				url.hashCode());
		// Returns the new row id, or -1 if the insert fails.
		return mStreaingListDatabase.insert(
				StreamingListDB.CreateStreamingDB.DATABASE_TABLE_NAME, null,
				initialValues);
	}

	public boolean updateRow(long rowIndex, String url)
	{
		ContentValues args = new ContentValues();
		args.put(StreamingListDB.CreateStreamingDB.STREAING_LIST_NAME, url);
		return mStreaingListDatabase.update(
				StreamingListDB.CreateStreamingDB.DATABASE_TABLE_NAME, args,
				StreamingListDB.CreateStreamingDB._ID + "=" + rowIndex, null) > 0;
	}

	public boolean deleteRow(long rowIndex)
	{
		return mStreaingListDatabase
				.delete(StreamingListDB.CreateStreamingDB.DATABASE_TABLE_NAME,
						StreamingListDB.CreateStreamingDB._ID + "=" + rowIndex,
						null) > 0;
	}

	public boolean deleteRow(String url)
	{
		return mStreaingListDatabase
				.delete(StreamingListDB.CreateStreamingDB.DATABASE_TABLE_NAME,
						StreamingListDB.CreateStreamingDB.STREAMING_HASHCODE
								+ "=" + url.hashCode(), null) > 0;
	}

	public Cursor getAllRows()
	{
		return mStreaingListDatabase.query(
				StreamingListDB.CreateStreamingDB.DATABASE_TABLE_NAME, null,
				null, null, null, null, null);
	}

	public Cursor getRow(long rowIndex)
	{
		Cursor cursor = mStreaingListDatabase.query(
				StreamingListDB.CreateStreamingDB.DATABASE_TABLE_NAME, null,
				StreamingListDB.CreateStreamingDB._ID + "=" + rowIndex, null,
				null, null, null);
		// A non-empty cursor is positioned on its single matching row for the caller; an empty
		// cursor is returned unmoved.
		if (cursor != null && cursor.getCount() != 0)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public List<String> getAllDatas() {
		List<String> streamList = new ArrayList<String>();
		String selectQuery = "SELECT  * FROM "
				+ StreamingListDB.CreateStreamingDB.DATABASE_TABLE_NAME;
		mStreaingListDatabase = mDBHelper.getReadableDatabase();
		Cursor c = mStreaingListDatabase.rawQuery(selectQuery, null);
		// newest entries first
		if (c.moveToLast()) {
			do {
				// Index 1 is the URL column, following the column order in the CREATE statement.
				streamList.add(c.getString(1));

			} while (c.moveToPrevious());
		}

		c.close();
		// This closes the shared static database, not a separate reader.
		mStreaingListDatabase.close();
		return streamList;
	}
}
