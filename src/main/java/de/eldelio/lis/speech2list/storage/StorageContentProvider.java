/*
 * Serves lists, items and item-to-list links from the database over content URIs. A UriMatcher
 * maps each path to an int code, and query, insert, delete and update each switch on that code to
 * pick a table and WHERE clause, throw IllegalArgumentException for unknown paths, and run SQL on
 * DbHelper's writable database. The schema has no foreign keys, so this class keeps the link table
 * consistent by hand: inserting an item into a list also writes a link row with the next ordinal,
 * and deletes remove orphaned link rows or items afterwards. Changes are announced with
 * notifyChange, which refreshes cursors registered on matching URIs.
 */
package de.eldelio.lis.speech2list.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class StorageContentProvider extends ContentProvider {

    /**
     * Created in onCreate; every operation opens the writable database through it.
     */
    private DbHelper dbHelper;
    private static final String AUTHORITY = "de.eldelio.lis.speech2list.contentprovider";
    public static final String SPEECHLIST_PATH = "speechlist";
    /**
     * Starts with a slash so it can follow a list id directly, as in speechlist/3/item.
     */
    public static final String SPEECHLIST_ITEM_PATH = "/item";
    public static final String ISPARTOF_PATH = "ispartof";
    /**
     * Ends with a slash so paths can be appended, e.g. CONTENT_URI plus speechlist gives the
     * SPEECHLISTS URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/");
    /**
     * UriMatcher's # wildcard matches one segment of digits, so ids taken from matched URIs are
     * numeric.
     */
    private static final String NUMBER_PLACEHOLDER = "/#";
    private static final String ISPARTOF_DELETE_PATH = ISPARTOF_PATH + "/delete";

    /**
     * Match codes returned by uriMatcher; only their distinctness matters.
     */
    private static final int SPEECHLISTS = 10;
    private static final int SPEECHLISTS_ID = 15;
    private static final int SPEECHLIST_ITEMS = 20;
    private static final int SPEECHLIST_ITEMS_ID = 25;

    private static final int ITEM_IS_PART_OF_LIST = 30;
    private static final int ITEM_IS_PART_OF_LIST_ID = 35;
    private static final int ITEM_IS_PART_OF_MARK_DELETE = 40;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Example matches: speechlist to SPEECHLISTS, speechlist/3 to SPEECHLISTS_ID,
        // speechlist/3/item to SPEECHLIST_ITEMS, speechlist/3/item/8 to SPEECHLIST_ITEMS_ID,
        // ispartof/8 to ITEM_IS_PART_OF_LIST_ID, and ispartof/delete to
        // ITEM_IS_PART_OF_MARK_DELETE, since delete is not digits. Any other path yields NO_MATCH.
        uriMatcher.addURI(AUTHORITY, SPEECHLIST_PATH, SPEECHLISTS);
        uriMatcher.addURI(AUTHORITY, SPEECHLIST_PATH + NUMBER_PLACEHOLDER, SPEECHLISTS_ID);
        uriMatcher.addURI(AUTHORITY, SPEECHLIST_PATH + NUMBER_PLACEHOLDER + SPEECHLIST_ITEM_PATH, SPEECHLIST_ITEMS);
        uriMatcher.addURI(AUTHORITY, SPEECHLIST_PATH + NUMBER_PLACEHOLDER + SPEECHLIST_ITEM_PATH + NUMBER_PLACEHOLDER, SPEECHLIST_ITEMS_ID);
        uriMatcher.addURI(AUTHORITY, ISPARTOF_PATH, ITEM_IS_PART_OF_LIST);
        uriMatcher.addURI(AUTHORITY, ISPARTOF_PATH + NUMBER_PLACEHOLDER, ITEM_IS_PART_OF_LIST_ID);
        uriMatcher.addURI(AUTHORITY, ISPARTOF_PATH + "/delete", ITEM_IS_PART_OF_MARK_DELETE);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = uriMatcher.match(uri);
        switch(uriType){
            case SPEECHLISTS:
                queryBuilder.setTables(SqlContract.Lists.TABLE_NAME);
                break;
            case SPEECHLISTS_ID:
                queryBuilder.setTables(SqlContract.Lists.TABLE_NAME);
                // The # wildcard guarantees this segment is digits, so concatenating it yields a
                // clause such as _id=3.
                queryBuilder.appendWhere(SqlContract.Lists._ID + "=" + uri.getLastPathSegment());
                break;
            case SPEECHLIST_ITEMS:
                // Joins links and items: for speechlist/3/item the path segments are speechlist, 3
                // and item, so segment 1 is the list id and the filter becomes list_id=3 AND
                // item_id=_id. Only list_items has an _id column, so _id is unambiguous; DISTINCT
                // drops duplicate rows from repeated links.
                queryBuilder.setTables(SqlContract.IsPartOf.TABLE_NAME + "," + SqlContract.ListItems.TABLE_NAME);
                List<String> pathSegs = uri.getPathSegments();

                queryBuilder.appendWhere(SqlContract.IsPartOf.COLUMN_NAME_LIST_ID + "=" + pathSegs.get(1) + " AND "
                                         + SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID + "=" + SqlContract.ListItems._ID);
                queryBuilder.setDistinct(true);
                break;
            case SPEECHLIST_ITEMS_ID:
                queryBuilder.setTables(SqlContract.ListItems.TABLE_NAME);
                queryBuilder.appendWhere(SqlContract.ListItems._ID +  "=" + uri.getLastPathSegment());
                break;
            case ITEM_IS_PART_OF_LIST:
                queryBuilder.setTables(SqlContract.IsPartOf.TABLE_NAME);
                break;
            case ITEM_IS_PART_OF_LIST_ID:
                queryBuilder.setTables(SqlContract.IsPartOf.TABLE_NAME);
                queryBuilder.appendWhere(SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID +  "=" + uri.getLastPathSegment());
                break;
            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(database, strings, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for this URI, so a later notifyChange on it makes loaders holding
        // the cursor reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long id;
        int uriType = uriMatcher.match(uri);
        String path;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (uriType){
            case SPEECHLISTS:
                // insert returns the new row id, or -1 if the row could not be written.
                id = database.insert(SqlContract.Lists.TABLE_NAME, null, contentValues);
                path = SPEECHLIST_PATH;
                break;
            case SPEECHLIST_ITEMS:
                // The item row is written first because its new id goes into the link row.
                id = database.insert(SqlContract.ListItems.TABLE_NAME, null, contentValues);
                ContentValues isPartOfValues = new ContentValues();
                String pListId = uri.getPathSegments().get(1);
                Long listId = Long.valueOf(pListId);
                isPartOfValues.put(SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID, id);
                isPartOfValues.put(SqlContract.IsPartOf.COLUMN_NAME_LIST_ID, listId);
                isPartOfValues.put(SqlContract.IsPartOf.COLUMN_NAME_MARKED_FOR_DELETE, 0);
                // The ordinal is read before the link row is added, so the new item sorts after
                // every existing item of that list.
                int ordinal = getOrdinalForNewItemInList(database, listId);

                isPartOfValues.put(SqlContract.IsPartOf.COLUMN_NAME_ORDINAL, ordinal);
                database.insert(SqlContract.IsPartOf.TABLE_NAME, null, isPartOfValues);
                path = uri.getPath();
                break;
            case SPEECHLIST_ITEMS_ID:
                // Writes only the item row; no link row is created, so the item belongs to no
                // list.
                id = database.insert(SqlContract.ListItems.TABLE_NAME, null, contentValues);
                path = SPEECHLIST_ITEM_PATH;
                break;
            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri,null);
        // Returned URIs are relative paths: for speechlist/3/item with new id 12 the result is
        // /speechlist/3/item/12, and for a new list it is speechlist/12.
        return Uri.parse(path + "/" + id);
    }

    /**
     * Reads the largest ordinal stored for the list and returns it plus one: for ordinals 1, 2 and
     * 5 the result is 6, and for a list without links it is 1. Gaps left by deletions are not
     * reused.
     */
    private int getOrdinalForNewItemInList(SQLiteDatabase db, Long listId){
        String query = "SELECT " + SqlContract.IsPartOf.COLUMN_NAME_ORDINAL +
                       " FROM " + SqlContract.IsPartOf.TABLE_NAME +
                       " WHERE " + SqlContract.IsPartOf.COLUMN_NAME_LIST_ID + " = " + listId +
                       " ORDER BY " + SqlContract.IsPartOf.COLUMN_NAME_ORDINAL + " DESC LIMIT 1";
        int ordinal = 0;
        Cursor lastIsPartOf = db.rawQuery(query, null);
        lastIsPartOf.moveToFirst();

        // moveToFirst fails on an empty result, so the count guard keeps getInt off an invalid
        // row.
        if(lastIsPartOf.getCount() > 0){
            ordinal = lastIsPartOf.getInt(lastIsPartOf.getColumnIndex(SqlContract.IsPartOf.COLUMN_NAME_ORDINAL));
        }
        lastIsPartOf.close();

        ordinal += 1;
        return ordinal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String sId = uri.getLastPathSegment();
        int rowsDeleted = 0;
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (uriType) {
            case SPEECHLISTS_ID:
                String idField = SqlContract.Lists._ID;
                String query = idField + "=" + sId;

                // Links and orphaned items go first; rowsDeleted counts only the removed list row.
                deleteAllListItemsInList(database, sId);

                rowsDeleted = database.delete(SqlContract.Lists.TABLE_NAME, query, null);
                break;
            case SPEECHLIST_ITEMS:
                // The list id in the URI is not used; the caller's selection alone picks the
                // items, and link rows pointing at removed items are deleted afterwards.
                rowsDeleted = database.delete(SqlContract.ListItems.TABLE_NAME, selection, selectionArgs);
                String query2Delete = SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID + " NOT IN (SELECT i._ID FROM " +
                        SqlContract.ListItems.TABLE_NAME + " i)";
                database.delete(SqlContract.IsPartOf.TABLE_NAME, query2Delete, null);
                break;
            case SPEECHLIST_ITEMS_ID:
                String idField2 = SqlContract.ListItems._ID;
                String query3;
                //delete per id
                if(selection != null) {
                    // For speechlist/3/item/8 with selection item_checked=1, the clause becomes
                    // _id=8 AND item_checked=1.
                    query3 = idField2 + "=" + sId + " AND " + selection;
                }else{
                    query3 = idField2 + "=" + sId;
                }
                rowsDeleted = database.delete(SqlContract.ListItems.TABLE_NAME, query3,selectionArgs);
                String query2Delete2 = SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID + " NOT IN (SELECT i._ID FROM " +
                        SqlContract.ListItems.TABLE_NAME + " i)";
                database.delete(SqlContract.IsPartOf.TABLE_NAME, query2Delete2, null);
                database.execSQL("REINDEX " + SqlContract.IS_PART_OF_ORDINAL_IDX);
                break;
            case ITEM_IS_PART_OF_MARK_DELETE:
                // Deletes link rows by the caller's selection, then removes items no longer linked
                // to any list; an item still linked elsewhere survives.
                rowsDeleted = database.delete(SqlContract.IsPartOf.TABLE_NAME, selection, selectionArgs);
                String otherQuery2Delete = SqlContract.ListItems._ID + " NOT IN (SELECT i." + SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID + " FROM " +
                        SqlContract.IsPartOf.TABLE_NAME + " i)";
                database.delete(SqlContract.ListItems.TABLE_NAME, otherQuery2Delete, null);
                break;
            default: throw new IllegalArgumentException("Unkown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Removes a list's links, then every item left without a link. The order matters: the orphan
     * check only sees items whose last link is already gone, so items shared with another list are
     * kept.
     */
    private void deleteAllListItemsInList(SQLiteDatabase database, String sListId) {
        String innerQuery = SqlContract.IsPartOf.COLUMN_NAME_LIST_ID + " = " + sListId;
        database.delete(SqlContract.IsPartOf.TABLE_NAME, innerQuery, null);

        String query2Delete = SqlContract.ListItems._ID + " NOT IN (SELECT i." + SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID + " FROM " +
                SqlContract.IsPartOf.TABLE_NAME + " i)";
        database.delete(SqlContract.ListItems.TABLE_NAME, query2Delete, null);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        String query;
        int rowsUpdated = 0;
        String tableName;
        String id = uri.getLastPathSegment();
        switch (uriType) {
            case SPEECHLISTS_ID:
                tableName = SqlContract.Lists.TABLE_NAME;
                query = SqlContract.Lists._ID + "=" + id;

                break;
            case SPEECHLIST_ITEMS_ID:
                tableName = SqlContract.ListItems.TABLE_NAME;
                query = SqlContract.ListItems._ID + "=" + id;
                break;
            case ITEM_IS_PART_OF_MARK_DELETE:
                tableName = SqlContract.IsPartOf.TABLE_NAME;
                // The caller's selection becomes the whole WHERE clause, and selection is cleared
                // so the code below does not append it a second time.
                query = selection;
                selection = null;
                break;
            case ITEM_IS_PART_OF_LIST:
                tableName = SqlContract.IsPartOf.TABLE_NAME;
                query = selection;
                selection = null;
                break;
            case ITEM_IS_PART_OF_LIST_ID:
                tableName = SqlContract.IsPartOf.TABLE_NAME;
                // Matches on item_id, so it updates that item's link rows in every list.
                query = SqlContract.IsPartOf.COLUMN_NAME_ITEM_ID + "=" + id;

                break;
            default: throw new IllegalArgumentException("Unkown URI: " + uri);
        }

        if(uriType == ITEM_IS_PART_OF_LIST){
            // Builds the SET clause from the values' string form: list_ordinal=4 gives update
            // is_part_of set list_ordinal=4 where <selection>. execSQL returns no count, so this
            // case returns 0, and observers of speechlist/ are notified instead of the given URI.
            database.execSQL("update " + tableName + " set " + contentValues.toString() + " where " + query);
            uri = Uri.parse(CONTENT_URI + SPEECHLIST_PATH + "/");
        }else {
            // With no extra selection, the clause built above is used as is and notifications go
            // to speechlist/ instead of the given URI. Otherwise the selection is ANDed with it,
            // e.g. _id=8 and item_checked=0, and the given URI is notified.
            if (TextUtils.isEmpty(selection)) {

                rowsUpdated = database.update(tableName, contentValues, query, selectionArgs);
                uri = Uri.parse(CONTENT_URI + SPEECHLIST_PATH + "/");
            } else {
                rowsUpdated = database.update(tableName, contentValues, query + " and " + selection, selectionArgs);
            }
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
