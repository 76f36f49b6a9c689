/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * stores a put request, a snapshot of its data map, as the data item itself.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest extends DataItem {
    PutDataRequest(Uri uri, DataMap dataMap) {
        super(uri, dataMap);
    }
}
