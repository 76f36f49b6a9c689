package de.eldelio.lis.speech2list.storage;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * IntentService handles requests one at a time on a worker thread, so reorder requests never
 * overlap.
 */
public class UpdateSortOrderBackgroundService extends IntentService {

    public UpdateSortOrderBackgroundService() {
        super("UpdateSortOrderBackgroundService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("UPDATE_SORT_ORDER");
        Long itemId = bundle.getLong("ITEM_ID");
        Long listId = bundle.getLong("LIST_ID");
        Integer ordinalNew = bundle.getInt("ORDINAL_NEW");

        // get the ordinal of the selected item
        Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + "ispartof");
        // Ids are longs, so the concatenated selection holds only digits.
        String selection = "list_id" + "=" + listId + " and " + "item_id" + "=" + itemId;
        String projection[] = {"list_ordinal"};
        Cursor ordinal = getContentResolver().query(uri, projection, selection, null, null);
        // Assumes the item is in the list; the first matching row gives the old ordinal.
        ordinal.moveToFirst();
        int ordinalOld = ordinal.getInt(ordinal.getColumnIndex("list_ordinal"));
        ordinal.close();

        // Equal ordinals fall through both branches and change nothing.
        if (ordinalNew < ordinalOld) {
            // increase the ordinals of the items between the new and the old ordinal
            uri = Uri.parse(StorageContentProvider.CONTENT_URI + "ispartof");
            // Opens the target slot. Example: old 5, new 2: ordinals 2, 3, 4 become 3, 4, 5, then
            // the item takes 2.
            selection = "list_id" + "=" + listId + " and " + "list_ordinal" + " >= " + ordinalNew + " and " + "list_ordinal" + " < " + ordinalOld;
            ContentValues cv = new ContentValues();
            cv.put("list_ordinal", "list_ordinal" + " + 1 ");
            getContentResolver().update(uri, cv, selection, null);

            // and now set the ordinal of the selected item to the new value
            uri = Uri.parse(StorageContentProvider.CONTENT_URI + "ispartof" + "/" + itemId);
            cv.clear();
            cv.put("list_ordinal", ordinalNew);
            // The URI picks the item by id; the selection limits the update to this list.
            selection = "list_id" + " = " + listId + " ";
            getContentResolver().update(uri, cv, selection, null);

        } else if (ordinalOld < ordinalNew) {

            // increase the ordinals of the items at or above the new ordinal
            uri = Uri.parse(StorageContentProvider.CONTENT_URI + "ispartof");
            // Example: old 2, new 5: ordinals 5 and above move up by one, then the item takes 5.
            selection = "list_id" + "=" + listId + " and " + "list_ordinal" + " >= " + ordinalNew + " and " + "list_ordinal" + " > " + ordinalOld;
            ContentValues cv = new ContentValues();
            cv.put("list_ordinal", "list_ordinal" + " + 1 ");
            getContentResolver().update(uri, cv, selection, null);

            // and now set the ordinal of the selected item to the new value
            uri = Uri.parse(StorageContentProvider.CONTENT_URI + "ispartof" + "/" + itemId);
            cv.clear();
            cv.put("list_ordinal", ordinalNew);
            selection = "list_id" + " = " + listId + " ";
            getContentResolver().update(uri, cv, selection, null);
        }

    }
}
