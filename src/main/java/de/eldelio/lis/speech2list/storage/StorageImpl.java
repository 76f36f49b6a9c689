/*
 * Stores and reads speech lists and their items through the app's content provider, using one
 * shared Context for every call. Reads run on the caller's thread and return ids, a ListItem or
 * cursors. Writes are handed to AsyncTasks or to IntentServices, so they return before the data
 * changes. Deleting items is a soft delete: ids are marked with marked_for_delete = 1, and the
 * item queries hide those rows. Each new delete batch first purges the rows left marked by the
 * batch before it, so revertDeletedItems can only restore the newest batch.
 */
package de.eldelio.lis.speech2list.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import de.eldelio.lis.speech2list.EditList.ListItem;
import de.eldelio.lis.speech2list.EditList.SpeechList;

import java.util.ArrayList;
import java.util.List;

public class StorageImpl extends Handler implements Storage {

    /**
     * The logging tag.
     */
    private static final String TAG = "StorageImpl";

    /**
     * The context, that is storing the list.
     */
    private Context context;

    /**
     * Creates a new storage object.
     * @param ctx The context, that is storing the list.
     */
    public StorageImpl(Context ctx) { this.context = ctx; }

    /**
     * Queries only the _id column of the speechlist URI and collects each row's id in cursor
     * order; a null cursor yields an empty list.
     */
    public ArrayList<Long> getAllSpeechlistIds() {
        ArrayList<Long> idList = new ArrayList<Long>();
        String[] projection = { "_id" };
        Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist");
        Cursor cursor = this.context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
            // and the list stays empty.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                idList.add(cursor.getLong(cursor.getColumnIndex("_id")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return idList;
    }


    /**
     * Returns the cursor unclosed, so the caller owns it and must close it.
     */
    public Cursor getSpeechListEntries(long currentList) {
        String[] projection = {"_id",
                "item_entry", "item_checked",
                "list_ordinal", "marked_for_delete"};
        String selection = "marked_for_delete" + " < 1";
        // Multiplying by 1 makes SQLite compare the ordinals as numbers, so 10 sorts after 9
        // rather than between 1 and 2 as text would.
        String sortOrder = "list_ordinal" + "*1 " + "ASC";
        Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist" + "/" + currentList + "//" + "item");
        return this.context.getContentResolver().query(uri, projection, selection, null, sortOrder);
    }


    /**
     * The insert happens in AddListItemBackgroundService, so this returns before the item exists.
     * Only the entry text and the list id travel, inside the bundle stored under "ADD_LIST_ITEM",
     * and the list id uses the key "_id".
     */
    public void addListItem(long listId, ListItem listItem) {
        Intent updateListItemIntent = new Intent(this.context, AddListItemBackgroundService.class);
        Bundle bundle = new Bundle();
        bundle.putString("item_entry", listItem.getItemEntry());
        bundle.putLong("_id", listId);
        updateListItemIntent.putExtra("ADD_LIST_ITEM", bundle);
        this.context.startService(updateListItemIntent);
    }


    /**
     * Runs on a background thread and clears every mark left by the last delete batch.
     */
    public void revertDeletedItems() {
        new RevertDeletedItemsTask().execute();
    }

    /**
     * Without an argument the loader is built for list id 1.
     */
    public CursorLoader createNewCursorLoaderForEditList() {
        return createNewCursorLoaderForEditList(1L);
    }

    /**
     * Uses the same projection, filter and numeric ordinal sort as getSpeechListEntries, but wraps
     * them in a CursorLoader so the query runs off the UI thread.
     */
    public CursorLoader createNewCursorLoaderForEditList(long listId) {
        String[] projection =
                {"_id", "item_entry",
                        "item_checked", "list_ordinal", "marked_for_delete"};
        String selection = "marked_for_delete" + " < 1";
        String sortOrder = "list_ordinal" + "*1 " + "ASC";
        return new CursorLoader(this.context, Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist" + "/" + listId + "/" + "item"), projection, selection, null, sortOrder);
    }

    /**
     * Loads the id and name of every list, with no filter or sort order.
     */
    public CursorLoader createNewCursorLoaderForNavigationDrawer() {

        String[] projection = {"_id", "list_name"};
        return new CursorLoader(this.context, Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist"), projection, null, null, null);
    }


    /**
     * Copies the ids into a new ArrayList, so later changes to the caller's list cannot reach the
     * background task.
     */
    public void deleteBunchOfItems(List<Long> itemIdList) {
        ArrayList<Long> itemIdListFinal = new ArrayList<Long>();
        itemIdListFinal.addAll(itemIdList);
        new DeleteBunchOfItemsTask().execute(itemIdListFinal);
    }

    /**
     * Negative ids are ignored; any id of zero or more goes through the batch path as a
     * one-element list.
     */
    public void deleteListItem(long itemId) {
        if (itemId >= 0) {
            ArrayList<Long> itemIdList = new ArrayList<Long>();
            itemIdList.add(itemId);
            deleteBunchOfItems(itemIdList);
        }
    }


    /**
     * The checked items of listId are collected and marked for delete on background threads.
     */
    public void deleteAllDoneItems(long listId) {
        new DeleteAllDoneItems().execute(listId);
    }


    /**
     * Inserts a row holding only the list name. The new id is taken from the last path segment of
     * the returned URI, so ".../speechlist/7" gives 7. That id is stored back into the passed
     * SpeechList and also returned.
     */
    public Long addSpeechList(SpeechList speechlist) {

        ContentValues speechListValues = new ContentValues();

        // Put name of speechlist in contentvalues:
        speechListValues.put("list_name", speechlist.getListName());

        Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist");
        Uri listUri = this.context.getContentResolver().insert(uri, speechListValues);
        Long listId = Long.valueOf(listUri.getLastPathSegment());
        speechlist.setListId(listId);
        return listId;
    }


    /**
     * The task writes the entry text and the checked state. It does nothing when the item id is 0
     * or below, or when listId is 0.
     */
    public void updateListItem(long listId, ListItem item) {
        new UpdateListItemTask().execute(listId, item);
    }


    /**
     * CheckItemTask reads only the checked flag and the id from this ListItem, so its entry text
     * is never written.
     */
    public void checkItem(long listId, long itemId, boolean isChecked) {
        ListItem item = new ListItem("TransportItem", isChecked, itemId);
        new CheckItemTask().execute(item, listId);
    }


    /**
     * UpdateSortOrderBackgroundService reads these three values back from the "UPDATE_SORT_ORDER"
     * bundle under the same keys, so the keys must stay in step on both sides.
     */
    public void updateSortOrder(long itemId, long listId, int ordinalNew) {

        Intent updateSortOrderIntent = new Intent(this.context, UpdateSortOrderBackgroundService.class);
        Bundle bundle = new Bundle();
        bundle.putLong("ITEM_ID", itemId);
        bundle.putLong("LIST_ID", listId);
        bundle.putInt("ORDINAL_NEW", ordinalNew);
        updateSortOrderIntent.putExtra("UPDATE_SORT_ORDER", bundle);
        this.context.startService(updateSortOrderIntent);
    }

    /**
     * Queries the single-item URI with all columns and builds a ListItem from the id, the entry
     * and the checked flag, where any item_checked above 0 counts as checked. It returns null when
     * the cursor is null.
     */
    public ListItem getItemById(long listId, long itemId) {
        ListItem listItem = null;
        long itemIdDb;
        String itemEntry;
        Boolean itemChecked;

        Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist" + "/" + listId + "/" + "item" + "/" + itemId);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            itemIdDb = cursor.getLong(cursor.getColumnIndex("_id"));
            itemEntry = cursor.getString(cursor.getColumnIndex("item_entry"));
            itemChecked = cursor.getInt(cursor.getColumnIndex("item_checked")) > 0;
            cursor.close();
            listItem = new ListItem(itemEntry, itemChecked, itemIdDb);
        }
        return listItem;
    }


    /**
     * Deletes the list row addressed by its id URI, synchronously on the caller's thread.
     */
    public void deleteSpeechlist(long speechlistId) {
        Log.d(TAG, "SpeechlistId: " + speechlistId);
        Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist" + "/" + speechlistId);
        this.context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Marks items as deleted rather than removing them, so they can still be restored.
     */
    private class DeleteBunchOfItemsTask extends AsyncTask<List<Long>, Integer, Integer> {

        @Override
        protected Integer doInBackground(List<Long>... params) {
            //at first delete all items which are marked for delete
            Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "ispartof" + "/" + "delete");
            // Purging the rows still marked from the previous batch comes first, so only the
            // newest batch stays revertible.
            String where = "marked_for_delete" + " > 0 ";
            context.getContentResolver().delete(uri, where, null);

            //mark the given items for delete
            List<Long> itemIdList = params[0];
            Integer numberOfDeletedEntries = 0;
            // For an empty list nothing is marked and 0 is returned, but the purge above has still
            // run.
            if (itemIdList.isEmpty() == false) {
                uri = Uri.parse(StorageContentProvider.CONTENT_URI + "ispartof" + "/" + "delete");
                String values[] = new String[itemIdList.size()];
                where = "";
                int i = 0;
                // Adds one placeholder per id, joined by OR, so ids 4 and 9 give "item_id = ? OR
                // item_id = ?" with the args {"4","9"}. The counter i is already incremented when
                // it is tested, so the separator goes before every term except the first.
                for (Long itemId : itemIdList) {
                    values[i++] = itemId.toString();
                    if (i > 1) {
                        where += " OR ";
                    }
                    where += "item_id" + " = ? ";
                }
                ContentValues cv = new ContentValues();
                cv.put("marked_for_delete", 1);
                // The returned count is the number of rows the provider reports as updated.
                numberOfDeletedEntries = context.getContentResolver().update(uri, cv, where, values);
            }
            return numberOfDeletedEntries;
        }
    }

    /**
     * Collects the ids of the checked items and hands them to a new DeleteBunchOfItemsTask, so the
     * purge and the marking run in a second background task.
     */
    private class DeleteAllDoneItems extends AsyncTask<Long, Integer, Integer> {
        @Override
        protected Integer doInBackground(Long... param) {
            Integer deleted = 0;
            Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist" + "/" + param[0] + "/item");
            String[] projection = {"_id"};
            String selection = "item_checked" + " > 0";
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
            List<Long> idList = new ArrayList<Long>();
            if (cursor != null) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    // Column 0 is _id, because the projection holds only that column.
                    idList.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            new DeleteBunchOfItemsTask().execute(idList);
            return deleted;
        }
    }

    /**
     * The params must be the list id and then the ListItem, in the order updateListItem passes
     * them, or the casts below fail.
     */
    private class UpdateListItemTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {

            Integer quantity = 0;
            ListItem item = (ListItem) params[1];
            long listId = (long) params[0];

            if (item.getItemId() > 0 && listId != 0) {
                ContentValues itemEntry = new ContentValues();
                itemEntry.put("item_entry", item.getItemEntry());
                itemEntry.put("item_checked", item.isChecked());
                Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist" + "/" + listId + "/" + "item" + "/" + item.getItemId());

                quantity = context.getContentResolver().update(uri, itemEntry, null, null);
            }
            return quantity;
        }

    }

    /**
     * The order here is reversed: the ListItem comes first and the list id second, matching
     * checkItem.
     */
    private class CheckItemTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            ListItem item = (ListItem) params[0];
            long listId = (long) params[1];

            boolean itemEntryChecked = item.isChecked();
            long itemEntryId = item.getItemId();

            int quantity = 0;
            if (item.getItemId() > 0 && listId != 0) {
                ContentValues itemEntry = new ContentValues();
                itemEntry.put("item_checked", itemEntryChecked);
                Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist" + "/" + listId + "/" + "item" + "/" + itemEntryId);
                quantity = context.getContentResolver().update(uri, itemEntry, null, null);
            }
            return quantity;
        }

    }

    /**
     * Sets every row marked 1 back to 0, across all lists.
     */
    private class RevertDeletedItemsTask extends AsyncTask {

        @Override
        protected Integer doInBackground(Object... params) {
            Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "ispartof" + "/" + "delete");
            ContentValues cv = new ContentValues();
            cv.put("marked_for_delete", 0);
            String where = "marked_for_delete" + "= 1 ";
            int reverted = context.getContentResolver().update(uri, cv, where, null);
            // The broadcast tells listeners for this action that the items changed, so they can
            // reload after the revert.
            Intent broadcastIntent = new Intent("de.eldelio.lis.listitem.UPDATE");
            context.sendBroadcast(broadcastIntent);
            return reverted;
        }
    }
}
