/*
 * Keeps per-account search history and watch history in a local SQLite database and serves both
 * tables through content URIs. A static UriMatcher maps each table path, and that path followed by
 * a numeric row id, to an operation code. query, insert, delete and update switch on that code to
 * pick the table, and for single-row URIs they add an _ID condition. DatabaseHelper creates both
 * tables the first time the database is opened, and it drops and rebuilds them when the version
 * number rises. A write that touches rows notifies observers, and query registers its cursor on
 * the requested URI so those observers can refresh.
 */
package cn.com.lannotro.swiftmedia.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 
 * @ClassName: SwiftMediaContentProvider
 * @Description: For Save searching and watching history
 * 
 */

public class SwiftMediaContentProvider extends ContentProvider {

	private static final String TAG = "SwiftMediaContentProvider";

	// For database
	public static final String DATABASE_NAME = "swiftmedia.db";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade run on existing installs, which discards
	 * all stored history and rebuilds both tables.
	 */
	private static final int DATABASE_VERSION = 3;

	// Set the content provider authority

	public static final String AUTHORITY = "ph.com.smart.viewstream.swiftmediacontentprovider";

	// Set the content URI

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	// Constant to identify the requested operation

	public static final int SEARCH_HISTORY_ITEM = 1;
	public static final int SEARCH_HISTORY_LIST = 2;
	public static final int WATCH_HISTORY_ITEM = 3;
	public static final int WATCH_HISTORY_LIST = 4;

	/**
	 * Starts with NO_MATCH, so any URI not registered in the static block below matches none of
	 * the switch cases.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Created in onCreate and shared by every operation; the helper opens the database file only
	 * on the first get*Database call.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Holds the writable handle last fetched by insert, delete or update; each of them fetches it
	 * again before use, while query uses a local handle.
	 */
	private SQLiteDatabase sqlDB;

	/**
	 * Adds the account column that both history tables carry, on top of _ID and _COUNT from
	 * BaseColumns.
	 */
	public static class CommonColumns implements BaseColumns {
		public static final String ACCOUNT_NAME = "account_name";

	}

	/**
	 * 
	 * @ClassName: SearchHistoryColumn
	 * @Description: Database para for Search History
	 * 
	 */
	public static final class SearchHistoryColumn extends CommonColumns {

		/**
		 * Private, so callers reach the table through CONTENT_URI; the matcher registers this same
		 * string as the path.
		 */
		private static final String TABLE_NAME = "search_history_list";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME);
		public static final String SEARCH_TIME = "search_time";
		public static final String SEARCH_NAME = "search_name";
		public static final String CATEGORY = "category";
		/**
		 * Newest searches first; query applies this when the caller passes a null or empty sort
		 * order.
		 */
		public static final String SORT_ORDER_DEFAULT = SEARCH_TIME + " DESC";
	}

	/**
	 * 
	 * @ClassName: WatchHistoryColumn
	 * @Description: Database para for Watch History
	 * 
	 */
	public static final class WatchHistoryColumn extends CommonColumns {

		private static final String TABLE_NAME = "watch_history_list";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/" + TABLE_NAME);

		public static final String PRODUCT_ID = "product_id";
		public static final String TITLE = "title";
		public static final String SRC_PATH = "src_path";
		public static final String HLS_PATH = "hls_path";
		public static final String THUMBNAIL_PATH = "thumbnail_path";
		public static final String SEASON_INDEX = "season_index";
		public static final String WATCHED_LENGTH = "watched_length";
		public static final String CATEGORY = "category";
		public static final String UPDATED_TIME = "updated_time";

		public static final String EPISODE_ID = "episode_id";
		public static final String EPISODE_INDEX = "episode_index";
		public static final String EPISODE_NAME = "episode_name";

		/**
		 * Most recently updated entries first; used by query when no sort order is given.
		 */
		public static final String SORT_ORDER_DEFAULT = UPDATED_TIME + " DESC";
	}

	// Setup the parse for different url
	static {
		URI_MATCHER.addURI(AUTHORITY, SearchHistoryColumn.TABLE_NAME,
				SEARCH_HISTORY_LIST);
		URI_MATCHER.addURI(AUTHORITY, SearchHistoryColumn.TABLE_NAME + "/#",
				SEARCH_HISTORY_ITEM);
		URI_MATCHER.addURI(AUTHORITY, WatchHistoryColumn.TABLE_NAME,
				WATCH_HISTORY_LIST);
		URI_MATCHER.addURI(AUTHORITY, WatchHistoryColumn.TABLE_NAME + "/#",
				WATCH_HISTORY_ITEM);

	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return dbHelper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectArgs, String sortOrder) {

		SQLiteQueryBuilder qbuilder = new SQLiteQueryBuilder();
		Cursor c = null;

		// The first call that opens the database is what triggers DatabaseHelper.onCreate or
		// onUpgrade.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case SEARCH_HISTORY_LIST:
			qbuilder.setTables(SearchHistoryColumn.TABLE_NAME);
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = SearchHistoryColumn.SORT_ORDER_DEFAULT;
			}
			break;
		case SEARCH_HISTORY_ITEM:
			// The id from the last path segment becomes a WHERE term, and the builder joins it to
			// the caller's selection with AND.
			qbuilder.appendWhere(SearchHistoryColumn._ID + " = "
					+ uri.getLastPathSegment());
			qbuilder.setTables(SearchHistoryColumn.TABLE_NAME);
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = SearchHistoryColumn.SORT_ORDER_DEFAULT;
			}
			break;
		case WATCH_HISTORY_LIST:
			qbuilder.setTables(WatchHistoryColumn.TABLE_NAME);
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = WatchHistoryColumn.SORT_ORDER_DEFAULT;
			}
			break;
		case WATCH_HISTORY_ITEM:
			qbuilder.appendWhere(WatchHistoryColumn._ID + " = "
					+ uri.getLastPathSegment());
			qbuilder.setTables(WatchHistoryColumn.TABLE_NAME);
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = WatchHistoryColumn.SORT_ORDER_DEFAULT;
			}
			break;
		}
		c = qbuilder.query(db, projection, selection, selectArgs, null, null,
				sortOrder);
		// The cursor watches this URI and the URIs beneath it, so a list cursor also hears the
		// per-row URI that insert notifies.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		// Stays 0 for an unmatched URI, and SQLiteDatabase.insert returns -1 on failure, so both
		// cases reach the exception below.
		long rowId = 0;
		sqlDB = dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		// Only the two list URIs accept inserts; item URIs reach no case.
		case SEARCH_HISTORY_LIST:
			rowId = sqlDB.insert(SearchHistoryColumn.TABLE_NAME, "",
					contentValues);
			break;
		case WATCH_HISTORY_LIST:
			rowId = sqlDB.insert(WatchHistoryColumn.TABLE_NAME, "",	contentValues);
			break;
		}
		if (rowId > 0) {
			// e.g. inserting into .../search_history_list with new row id 7 notifies and returns
			// .../search_history_list/7.
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into" + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Left at 0 for an unmatched URI, so nothing is deleted or notified.
		int deleteCount = 0;
		sqlDB = dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case SEARCH_HISTORY_LIST:
			deleteCount = sqlDB.delete(SearchHistoryColumn.TABLE_NAME,
					selection, selectionArgs);
			break;
		case SEARCH_HISTORY_ITEM:
			String strID = uri.getLastPathSegment();
			// The id and the caller's selection are joined with AND, e.g. id 5 with selection
			// account_name = ? gives _id = 5 AND account_name = ?, and selectionArgs bind only to
			// the caller's placeholders.
			String where = SearchHistoryColumn._ID + " = " + strID;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND " + selection;
			}
			deleteCount = sqlDB.delete(SearchHistoryColumn.TABLE_NAME, where,
					selectionArgs);
			break;
		case WATCH_HISTORY_LIST:
			deleteCount = sqlDB.delete(WatchHistoryColumn.TABLE_NAME,
					selection, selectionArgs);
			break;
		case WATCH_HISTORY_ITEM:
			// Reuses strID and where from the SEARCH_HISTORY_ITEM case, because all cases of a
			// switch share one scope.
			strID = uri.getLastPathSegment();
			where = WatchHistoryColumn._ID + " = " + strID;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND " + selection;
			}
			deleteCount = sqlDB.delete(WatchHistoryColumn.TABLE_NAME, where,
					selectionArgs);
			break;
		}
		// Observers hear one notification on the URI as passed, and only when at least one row was
		// removed.
		if (deleteCount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deleteCount;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection,
			String[] selectionArgs) {
		// Left at 0 for an unmatched URI, so nothing is updated or notified.
		int updateCount = 0;
		sqlDB = dbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case SEARCH_HISTORY_LIST:
			updateCount = sqlDB.update(SearchHistoryColumn.TABLE_NAME,
					contentValues, selection, selectionArgs);
			break;
		case SEARCH_HISTORY_ITEM:
			String strID = uri.getLastPathSegment();
			// Same id-plus-selection clause as in delete, so an item update touches at most the
			// one row with that id.
			String where = SearchHistoryColumn._ID + " = " + strID;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND " + selection;
			}
			updateCount = sqlDB.update(SearchHistoryColumn.TABLE_NAME,
					contentValues, where, selectionArgs);
			break;
		case WATCH_HISTORY_LIST:
			updateCount = sqlDB.update(WatchHistoryColumn.TABLE_NAME,
					contentValues, selection, selectionArgs);
			break;
		case WATCH_HISTORY_ITEM:
			strID = uri.getLastPathSegment();
			where = WatchHistoryColumn._ID + " = " + strID;
			if (!TextUtils.isEmpty(selection)) {
				where += " AND " + selection;
			}
			updateCount = sqlDB.update(WatchHistoryColumn.TABLE_NAME,
					contentValues, where, selectionArgs);
			break;
		}
		// Notifies only when rows changed, using the request URI rather than each row's URI.
		if (updateCount > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updateCount;
	}

	/**
	 * Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate for a new file and onUpgrade
	 * when the stored version is lower.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			// With "if not exists" the statement can run again without error, and AUTOINCREMENT
			// keeps ids of deleted rows from being handed to new rows.
			String sql = "CREATE table if not exists "
					+ SearchHistoryColumn.TABLE_NAME + " ("
					+ SearchHistoryColumn._ID + " INTEGER primary key autoincrement, "
					+ SearchHistoryColumn.ACCOUNT_NAME + " text,"
					+ SearchHistoryColumn.SEARCH_TIME + " LONG,"
					+ SearchHistoryColumn.SEARCH_NAME + " text,"
					+ SearchHistoryColumn.CATEGORY + " INTEGER" + ");";
			sqLiteDatabase.execSQL(sql);

			sql = "CREATE table if not exists "
					+ WatchHistoryColumn.TABLE_NAME + " ("
					+ WatchHistoryColumn._ID + " INTEGER primary key autoincrement, "
					+ WatchHistoryColumn.ACCOUNT_NAME + " text,"
					+ WatchHistoryColumn.PRODUCT_ID + " LONG,"
					+ WatchHistoryColumn.TITLE + " text,"
					+ WatchHistoryColumn.SRC_PATH + " text,"
					+ WatchHistoryColumn.HLS_PATH + " text,"
					+ WatchHistoryColumn.THUMBNAIL_PATH + " text,"
					+ WatchHistoryColumn.WATCHED_LENGTH + " INTEGER,"
					+ WatchHistoryColumn.UPDATED_TIME + " LONG,"
					+ WatchHistoryColumn.SEASON_INDEX + " INTEGER,"

					+ WatchHistoryColumn.EPISODE_ID + " LONG,"
					+ WatchHistoryColumn.EPISODE_INDEX + " INTEGER,"
					+ WatchHistoryColumn.EPISODE_NAME + " text,"

					+ WatchHistoryColumn.CATEGORY + " INTEGER" + ");";
			sqLiteDatabase.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
				int newVersion) {
			// Each upgrade, whatever oldVersion is, drops both tables and loses all saved history;
			// onCreate then rebuilds them with the current columns.
			String sql = "drop table if exists " + SearchHistoryColumn.TABLE_NAME;
			sqLiteDatabase.execSQL(sql);
			sql = "drop table if exists " + WatchHistoryColumn.TABLE_NAME;
			sqLiteDatabase.execSQL(sql);
			onCreate(sqLiteDatabase);
		}
	}

}
