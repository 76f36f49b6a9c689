/*
 * Receives data-layer changes and messages from the wearable and applies them to list 1 in the
 * phone's storage. onDataChanged skips items last written by the phone and stores a new item when
 * the path ends in 0. Otherwise it copies the checked state to the row named by the path's last
 * segment. A "DELETE_DONE" message removes the done items. While alive, the service stays bound to
 * WearDataSyncService, binding in onCreate and unbinding in onDestroy.
 */
package de.eldelio.lis.speech2list.wearProvider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import de.eldelio.lis.speech2list.EditList.ListItem;
import de.eldelio.lis.speech2list.storage.StorageImpl;

import java.util.List;

public class WearDataListenerService extends WearableListenerService {

    private static final String TAG = "WearDataListenerService";

    private WearDataSyncService mService;
    /**
     * Set from the bindService result and again by the connection callbacks. onDestroy unbinds
     * only while it is true.
     */
    private boolean mBound = false;
    private StorageImpl storage;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to WearDataSyncService, cast the IBinder and get the service instance
            WearDataSyncService.LocalBinder binder = (WearDataSyncService.LocalBinder) service;
            // The cast holds because WearDataSyncService returns its LocalBinder from onBind.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };

    @Override
    public void onCreate() {

        storage = new StorageImpl(this);

        // BIND "WearDataSyncService"
        Intent intent = new Intent(this, WearDataSyncService.class);
        // BIND_AUTO_CREATE creates the sync service if it is not running, and keeps it alive while
        // this binding lasts.
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // unbind Service
        if(mBound) {
            unbindService(mConnection);
            mBound = false;
        }

        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.d(TAG, messageEvent.toString());
        // The message path selects the action; any other path is only logged.
        if(messageEvent.getPath().equals("DELETE_DONE")) {
            // delete done items from database
            storage.deleteAllDoneItems(1);
        }

    }

    /**
     * build the NEW ListItem and saves it to database
     * @param data
     */
    private void buildNewListItem(String data) {
        ListItem listItem = new ListItem();
        listItem.setItemEntry(data);
        listItem.setChecked(false);
        // The new item is always unchecked and always goes to list 1.
        storage.addListItem(1, listItem);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        // Copies the events so they stay usable apart from the buffer passed in.
        final List<DataEvent> events = FreezableUtils
                .freezeIterable(dataEvents);

        for (DataEvent event : events) {
            final DataItem item = event.getDataItem();
            DataMapItem dataMapItem = DataMapItem.fromDataItem(item);

            String wasUpdatedBy = dataMapItem.getDataMap().getString("last_updated_by");

            // Items written by SyncWearDataTask carry "PHONE", and skipping them stops the phone's
            // own pushes from being applied again. An item with no tag is skipped as well.
            if(wasUpdatedBy != null && !wasUpdatedBy.equals("PHONE")) {
                // id 0 marks a new item created on the wearable
                if(Long.parseLong(item.getUri().getLastPathSegment())==0) {
                    buildNewListItem(dataMapItem.getDataMap().getString("item_entry"));
                } else {
                    Log.d(TAG, "Update from: " + wasUpdatedBy);
                    // For example, an item at "/speechlists/1/42" with item_checked true leads to
                    // checkItem(1, 42, true).
                    updateItem(item.getUri().getLastPathSegment(), dataMapItem.getDataMap().getBoolean("item_checked"));
                }
            }
        }
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
    }

    /**
     * update checkbox
     * @param lastPathSegment
     * @param checked
     */
    private void updateItem(String lastPathSegment, boolean checked) {
        // Throws NumberFormatException if the last path segment is not a number.
        long itemId = Long.parseLong(lastPathSegment);
        storage.checkItem(1, itemId, checked);
    }

}
