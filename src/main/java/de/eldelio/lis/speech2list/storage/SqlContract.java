/*
 * Holds the database file name, schema version, index name, and the table and column names that
 * DbHelper and the content provider share; each table class inherits the _ID column name from
 * BaseColumns.
 */
package de.eldelio.lis.speech2list.storage;

import android.provider.BaseColumns;

public class SqlContract {


    public static final String DATABASE_NAME = "SpeechToList.db";
    /**
     * Raising this value triggers DbHelper.onUpgrade, which drops all tables.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String IS_PART_OF_ORDINAL_IDX = "is_part_of_ordinal_idx";

    /*Table Definitions */

    public static abstract class Lists implements BaseColumns {
        public static final String TABLE_NAME = "speechlists";
        public static final String COLUMN_NAME_LIST_NAME = "list_name";
    }

    public static abstract class ListItems implements BaseColumns {
        public static final String TABLE_NAME = "list_items";
        public static final String COLUMN_NAME_ITEM_ENTRY = "item_entry";
        public static final String COLUMN_NAME_ITEM_CHECKED = "item_checked";
    }

    /**
     * DbHelper creates no _id column for this table, so only the item_id and list_id pair locates
     * its rows.
     */
    public static abstract class IsPartOf implements BaseColumns {
        public static final String TABLE_NAME = "is_part_of";
        public static final String COLUMN_NAME_ITEM_ID = "item_id";
        public static final String COLUMN_NAME_LIST_ID = "list_id";
        public static final String COLUMN_NAME_ORDINAL = "list_ordinal";
        public static final String COLUMN_NAME_MARKED_FOR_DELETE = "marked_for_delete";
    }

}
