/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * returns the stored items as a plain list.
 */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Iterable<DataItem> {
    private final List<DataItem> dataItems;

    DataItemBuffer(List<DataItem> dataItems) {
        this.dataItems = dataItems;
    }

    @Override
    public Iterator<DataItem> iterator() {
        return dataItems.iterator();
    }

    public void close() {
    }
}
