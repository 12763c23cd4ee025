/*
 * Holds the table name, column names and CREATE statement for the streaming URL table; BaseColumns
 * supplies the _ID name used in row-id where clauses.
 */
package cn.com.lannotro.swiftmedia.android.player;

import android.provider.BaseColumns;

public class StreamingListDB
{
	public static final class CreateStreamingDB implements BaseColumns
	{
		public static final String DATABASE_TABLE_NAME = "streaming_list_table";

		public static final String STREAING_LIST_NAME = "streaming_list_name";

		public static final String STREAMING_HASHCODE = "streaming_hash_code"; //streaming url hashcode

		/**
		 * The column order _id, URL, hash puts the URL at index 1, which getAllDatas reads by
		 * position.
		 */
		public static final String _CREATE = "CREATE TABLE "
				+ DATABASE_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT ," +
						STREAING_LIST_NAME + " TEXT ," +
						STREAMING_HASHCODE + " INT" +
						");";
	}
}
