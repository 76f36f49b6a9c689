/*
 * Inserts one unchecked item into a list off the main thread: it reads the item text and list id
 * from the intent's bundle and hands them to the content provider's speechlist/<id>/item URI,
 * whose insert also links the item to the list with the next ordinal.
 */
package de.eldelio.lis.speech2list.storage;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

public class AddListItemBackgroundService extends IntentService {

    public AddListItemBackgroundService(){
        super("AddListItemBackgroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent must carry this bundle; if the list id key is missing, getLong returns 0.
        Bundle bundle = intent.getBundleExtra("ADD_LIST_ITEM");
        String itemEntry = bundle.getString(SqlContract.ListItems.COLUMN_NAME_ITEM_ENTRY);
        long listId = bundle.getLong(BaseColumns._ID);
        ContentValues values = new ContentValues();
        Uri uri = Uri.parse(StorageContentProvider.CONTENT_URI + StorageContentProvider.SPEECHLIST_PATH + "/" + listId + StorageContentProvider.SPEECHLIST_ITEM_PATH);
        values.put(SqlContract.ListItems.COLUMN_NAME_ITEM_ENTRY, itemEntry);
        values.put(SqlContract.ListItems.COLUMN_NAME_ITEM_CHECKED, false);

        getContentResolver().insert(uri,values);
    }
}
