/*
 * Owns the GoogleApiClient used for Wearable calls and starts SyncWearDataTask on request. A start
 * intent carrying "UPDATE_DATA" triggers a sync. If the client is not connected yet, that request
 * only builds and connects it, and onConnected then runs the sync. onConnected also registers for
 * node events and fills connectedNodes, which the peer callbacks then update.
 * WearDataListenerService binds through LocalBinder to reach this instance.
 */
package de.eldelio.lis.speech2list.wearProvider;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

public class WearDataSyncService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        NodeApi.NodeListener {

    private static final String TAG = "WEAR_DATA_SYNC_SERVICE";
    private GoogleApiClient googleApiClient;
    /**
     * Holds the most recently started task. A new sync replaces the reference without waiting for
     * the previous task.
     */
    private SyncWearDataTask syncWearDataTask;
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    /**
     * Replaced by the getConnectedNodes result, then changed one node at a time by the peer
     * callbacks.
     */
    private List<Node> connectedNodes = new ArrayList<Node>();
    private static final String UPDATE_DATA = "UPDATE_DATA";

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public WearDataSyncService getService() {
            // Return this instance of WearDataSyncService
            return WearDataSyncService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // check if sync to the wearable data layer should start
        if(intent != null) {
            // Only the exact text "UPDATE_DATA" in EXTRA_TEXT starts a sync; other start intents
            // do nothing here.
            if(intent.getStringExtra(Intent.EXTRA_TEXT) != null && UPDATE_DATA.equals(intent.getStringExtra(Intent.EXTRA_TEXT))) {
                syncDataToWearData();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Removes the node listener only while connected, then disconnects the client in either
        // case.
        if(googleApiClient != null) {
            if(googleApiClient.isConnected()) {
                Wearable.NodeApi.removeListener(googleApiClient, this);
            }
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "WearDataSyncService bound");
        return mBinder;
    }

    /**
     * Start AsyncTask to generate PutDataMapRequests to sync ListItems in Phone-database
     */
    private void syncDataToWearData() {
        // When not connected, this call only starts the connection. The sync itself runs later
        // from onConnected, which calls this method again.
        if(googleApiClient != null && googleApiClient.isConnected()) {
            syncWearDataTask = new SyncWearDataTask(this, googleApiClient);
            syncWearDataTask.execute();
        } else {
            generateGoogleApiClient();
        }
    }

    /**
     * instantiate GoogleApiClient and connect it to DataLayer
     */
    private void generateGoogleApiClient() {
        // Keeps a client that is already connected or mid-connection, so repeated requests during
        // startup do not create extra clients.
        if(googleApiClient == null || !(googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .build();
            googleApiClient.connect();
            googleApiClient.registerConnectionCallbacks(this);
            googleApiClient.registerConnectionFailedListener(this);
        }
    }

    /************************************************************/
    /*************** Google Api Event Listener ******************/
    /************************************************************/

    @Override
    public void onConnected(Bundle bundle) {
        // start Sync to Data Layer
        syncDataToWearData();

        // add Node Listener
        Wearable.NodeApi.addListener(googleApiClient, this);

        // get Connected Nodes
        PendingResult<NodeApi.GetConnectedNodesResult> connectedNodes = Wearable.NodeApi.getConnectedNodes(googleApiClient);
        // The node result arrives asynchronously and overwrites connectedNodes when it does.
        connectedNodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                setConnectedNodes(getConnectedNodesResult.getNodes());
            }
        });
    }

    /**
     * set List of connected Nodes
     * @param nodes
     */
    private void setConnectedNodes(List<Node> nodes) {
        // Later peer callbacks add to and remove from this list instance.
        this.connectedNodes = nodes;
        if(this.connectedNodes.size() > 0) {

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failure is only logged. The next "UPDATE_DATA" request retries through
        // generateGoogleApiClient, because a failed client is neither connected nor connecting.
        Log.d(TAG, "Connection failed");
    }

    @Override
    public void onPeerConnected(Node node) {
        // Each newly connected peer is appended, so a peer reported again appears twice.
        connectedNodes.add(node);

        if(this.connectedNodes.size() == 1) {

        }
    }

    @Override
    public void onPeerDisconnected(Node node) {
        // Removes one matching node; a node not in the list leaves it unchanged.
        connectedNodes.remove(node);

        if(connectedNodes.size()<1) {

        }
    }
}
