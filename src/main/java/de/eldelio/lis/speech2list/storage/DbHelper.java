/*
 * Creates the SQLite schema: a table of lists, a table of items, a link table relating items to
 * lists with a position and a delete flag, and an index on that position. The provider opens the
 * database through this helper. A higher version number in SqlContract makes onUpgrade drop every
 * table and rebuild the schema, discarding all stored data.
 */
package de.eldelio.lis.speech2list.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    /** Datatypes */
    private static final String TEXT_TYPE = " TEXT";
    /**
     * SQLite has no boolean type, so flags use INTEGER and hold 0 or 1.
     */
    private static final String NUMBER_TYPE = " INTEGER";
    private static final String BOOLEAN_TYPE = " INTEGER";

    /**
     * An INTEGER PRIMARY KEY column aliases the rowid, so SQLite assigns _id on insert when none
     * is given.
     */
    private static final String PRIMARY_KEY = " INTEGER PRIMARY KEY";
    private static final String COMMA_SEP = ",";
    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String DROP_TABLE = "DROP TABLE IF EXITS ";

    /**
     * Expands to: CREATE TABLE speechlists (_id INTEGER PRIMARY KEY,list_name TEXT );
     */
    private static final String SQL_CREATE_LIST_TABLE = CREATE_TABLE +
            SqlContract.Lists.TABLE_NAME + " (" +
            SqlContract.Lists._ID + PRIMARY_KEY + COMMA_SEP +
            SqlContract.Lists.COLUMN_NAME_LIST_NAME + TEXT_TYPE + " );";


    private static final String SQL_CREATE_LISTITEMS_TABLE = CREATE_TABLE +
            SqlContract.ListItems.TABLE_NAME + " (" +
            SqlContract.ListItems._ID + PRIMARY_KEY + COMMA_SEP +
            SqlContract.ListItems.COLUMN_NAME_ITEM_ENTRY + TEXT_TYPE + COMMA_SEP +
            SqlContract.ListItems.COLUMN_NAME_ITEM_CHECKED + BOOLEAN_TYPE + " );";


    /**
     * The link table has no key or foreign key constraints, so removing a list or an item leaves
     * link rows or items behind unless the provider deletes those orphans itself.
     */
    private static final String SQL_CREATE_ISPARTOF_TABLE = CREATE_TABLE +
            SqlContract.IsPartOf.TABLE_NAME + " (" +
            SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID + NUMBER_TYPE + COMMA_SEP +
            SqlContract.IsPartOf.COLUMN_NAME_LIST_ID + NUMBER_TYPE + COMMA_SEP +
            SqlContract.IsPartOf.COLUMN_NAME_ORDINAL + NUMBER_TYPE + COMMA_SEP +
            SqlContract.IsPartOf.COLUMN_NAME_MARKED_FOR_DELETE + BOOLEAN_TYPE + " );";


    private static final String SQL_DELETE_TABLES = DROP_TABLE + SqlContract.IsPartOf.TABLE_NAME + "; " +
            DROP_TABLE + SqlContract.ListItems.TABLE_NAME + "; " +
            DROP_TABLE + SqlContract.Lists.TABLE_NAME + ";";

    public DbHelper(Context context) {
        super(context, SqlContract.DATABASE_NAME, null, SqlContract.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_LIST_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_LISTITEMS_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_ISPARTOF_TABLE);
        String CREATE_ORDINAL_INDEX = "CREATE INDEX " + SqlContract.IS_PART_OF_ORDINAL_IDX + " ON " + SqlContract.IsPartOf.TABLE_NAME
                                    + "(" + SqlContract.IsPartOf.COLUMN_NAME_ORDINAL + ")";
        sqLiteDatabase.execSQL(CREATE_ORDINAL_INDEX);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if( newVersion > oldVersion) {
            // Dropping a table also drops its index, so onCreate can create the ordinal index
            // again without a name clash.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SqlContract.ListItems.TABLE_NAME);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SqlContract.Lists.TABLE_NAME);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SqlContract.IsPartOf.TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }
}
