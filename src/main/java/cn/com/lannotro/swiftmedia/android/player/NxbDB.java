/*
 * Holds the schema constants for one SQLite table of saved items: the table name, four text column
 * names and a create statement using those same names.
 */
package cn.com.lannotro.swiftmedia.android.player;

import android.provider.BaseColumns;

public class NxbDB {
	
	public static final class CreateNxbDB implements BaseColumns {
        public static final String NXB_URL_NAME = "nxb_item_url";
        public static final String NXB_URL_TITLE = "nxb_item_title";
        public static final String NXB_URL_COMPANY = "nxb_item_company_name";
        public static final String NXB_URL_VMCONTENTS = "nxb_item_is_vmContent";
        public static final String DATABASE_TABLE_NAME = "nxb_list_table";
        /**
         * The _id column matches the _ID constant this class inherits from BaseColumns.
         */
        public static final String _CREATE = "CREATE TABLE nxb_list_table (_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
        		+ "nxb_item_url TEXT ,nxb_item_title TEXT ,nxb_item_company_name TEXT, "
        		+ "nxb_item_is_vmContent TEXT );";
    }

}
