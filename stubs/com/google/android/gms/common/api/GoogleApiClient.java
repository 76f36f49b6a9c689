/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * connects at once and calls the connection callbacks.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
    private boolean connected = false;

    /**
     * Calls onConnected before connect returns, passing a null hint; Play services connects
     * asynchronously and calls back later.
     */
    public void connect() {
        connected = true;
        for (ConnectionCallbacks callbacks : connectionCallbacks) {
            callbacks.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    // The in-process data layer connects at once: a client is never left connecting.
    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
        connected = false;
    }

    // As in Play services: a client that is already connected calls onConnected at once.
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        connectionCallbacks.add(callbacks);
        if (connected) {
            callbacks.onConnected(null);
        }
    }

    // The in-process data layer never fails to connect.
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
    }
}
