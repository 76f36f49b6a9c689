/*
 * Mirrors the items of list 1 that are not marked for delete from the phone's content provider
 * into the Wearable data layer, off the main thread. doInBackground reads the rows through
 * generateCursor and turns each row into a PutDataMapRequest at "/speechlists/1/<id>". It then
 * asks the data layer for every existing item, deletes each one whose _id has no matching request,
 * and writes all requests. The caller supplies the GoogleApiClient, and the task only issues calls
 * on it.
 */
package de.eldelio.lis.speech2list.wearProvider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import de.eldelio.lis.speech2list.storage.DbHelper;
import de.eldelio.lis.speech2list.storage.StorageContentProvider;

import java.util.ArrayList;
import java.util.List;

public class SyncWearDataTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
        private final DbHelper dbHelper;
        private final GoogleApiClient googleApiClient;

        public SyncWearDataTask(Context context, GoogleApiClient googleApiClient) {
            dbHelper = new DbHelper(context);
            this.googleApiClient = googleApiClient;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Rows come back in numeric list_ordinal order, without items marked for delete.
            Cursor cursor = generateCursor();
            if(!cursor.isClosed()) {
                // Sized to the row count. This list holds the items to write and is also the
                // reference set that decides which data-layer items are stale.
                final List<PutDataMapRequest> listItemsFromDB = new ArrayList<PutDataMapRequest>(cursor.getCount());
                // Rewinds to before the first row so the loop visits every row, starting at row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // The path ends in the row _id, so row 42 becomes "/speechlists/1/42".
                    // itemIsInDB reads the id back from this last segment.
                    PutDataMapRequest dataMap = PutDataMapRequest.create("/speechlists/1/" + cursor.getLong(cursor.getColumnIndex("_id")));

                    dataMap.getDataMap().putLong("_id", cursor.getLong(cursor.getColumnIndex("_id")));
                    // The database stores this as an integer, and any positive value maps to
                    // checked.
                    dataMap.getDataMap().putBoolean("item_checked", cursor.getInt(cursor.getColumnIndex("item_checked")) > 0 ? true : false);
                    dataMap.getDataMap().putString("item_entry", cursor.getString(cursor.getColumnIndex("item_entry")));
                    // Tags the item as written by the phone. WearDataListenerService then skips
                    // the change events these writes cause instead of writing them back into the
                    // database.
                    dataMap.getDataMap().putString("last_updated_by", "PHONE");
                    dataMap.getDataMap().putInt("list_ordinal", cursor.getInt(cursor.getColumnIndex("list_ordinal")));

                    listItemsFromDB.add(dataMap);
                }
                // The lookup is asynchronous, so the callback may run after the puts below have
                // been issued. It only compares against listItemsFromDB, which is complete by this
                // point.
                PendingResult<DataItemBuffer> dataItems = Wearable.DataApi.getDataItems(googleApiClient);
                dataItems.setResultCallback(new ResultCallback<DataItemBuffer>() {
                    @Override
                    public void onResult(DataItemBuffer dataItemBuffer) {

                        // Frozen copies stay readable after the buffer is closed at the end of the
                        // callback.
                        List<DataItem> dataItems = FreezableUtils.freezeIterable(dataItemBuffer);

                        // remove items from the data layer that no longer exist in the database
                        for (DataItem dataItem : dataItems) {
                            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                            // An item without an "_id" key reads as 0, so it is deleted unless a
                            // request exists for id 0.
                            Long itemId = dataMapItem.getDataMap().getLong("_id");
                            if (!itemIsInDB(itemId, listItemsFromDB)) {
                                deleteItemFromWearableDataApi(dataItem);
                            }
                        }
                        // Releases the buffer returned by getDataItems.
                        dataItemBuffer.close();
                    }
                });

                // Items already present are overwritten at the same path, so rows changed on the
                // phone replace their earlier copy.
                for (PutDataMapRequest putDataMapRequest : listItemsFromDB) {
                    PutDataRequest request = putDataMapRequest.asPutDataRequest();
                    Wearable.DataApi.putDataItem(googleApiClient, request);
                }
            }
            // Runs on both branches, so the cursor is released whether or not rows were read.
            cursor.close();

            return null;
        }

        /**
         * delete DataItem on Data Layer
         * @param dataItem
         */
        private void deleteItemFromWearableDataApi(DataItem dataItem) {
            // Deletes by the item's full URI, which removes just that one path.
            Wearable.DataApi.deleteDataItems(googleApiClient, dataItem.getUri());
        }

        /**
         * check if the DataItem with itemId is still in the Database
         * @param itemId
         * @param listItemsFromDB
         * @return
         */
        private boolean itemIsInDB(Long itemId, List<PutDataMapRequest> listItemsFromDB) {
            // Scans every request and returns true if any last path segment equals itemId,
            // otherwise false. For example, itemId 42 matches the request at "/speechlists/1/42".
            boolean returnValue = false;
            for(PutDataMapRequest putDataMapRequest : listItemsFromDB) {
                if(Long.parseLong(putDataMapRequest.getUri().getLastPathSegment())==itemId) {
                    returnValue = true;
                }
            }
            return returnValue;
        }

        /**
         * generates Cursor with ListItems from current List
         * @return
         */
        private Cursor generateCursor() {
            ContentResolver contentResolver = context.getContentResolver();

            String[] projection = {
                    "_id", "item_entry",
                    "item_checked", "list_ordinal",
                    "marked_for_delete"
            };

            // Keeps only rows whose marked_for_delete is below 1, so pending deletions never reach
            // the wearable.
            String selection = "marked_for_delete < 1";

            // Multiplying by 1 makes the sort numeric even for text values, so ordinal 10 sorts
            // after 9 instead of after 1.
            String sortOrder = "list_ordinal*1 ASC";

            return contentResolver.query(Uri.parse(StorageContentProvider.CONTENT_URI + "speechlist/1/item"), projection, selection, null, sortOrder);
        }

    }
