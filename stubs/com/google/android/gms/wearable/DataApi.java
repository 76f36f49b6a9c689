/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * stores what is put, returns it and deletes it.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataApi {
    private final Map<Uri, DataItem> dataItems = new LinkedHashMap<Uri, DataItem>();

    public synchronized PendingResult<DataItem> putDataItem(GoogleApiClient client, PutDataRequest request) {
        dataItems.put(request.getUri(), request);
        return new PendingResult<DataItem>(request);
    }

    public synchronized PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        return new PendingResult<DataItemBuffer>(new DataItemBuffer(new ArrayList<DataItem>(dataItems.values())));
    }

    public synchronized PendingResult<Integer> deleteDataItems(GoogleApiClient client, Uri uri) {
        return new PendingResult<Integer>(dataItems.remove(uri) == null ? 0 : 1);
    }
}
