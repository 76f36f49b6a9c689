/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * delivers changed items as a plain list.
 */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> dataEvents;

    public DataEventBuffer(List<DataEvent> dataEvents) {
        this.dataEvents = dataEvents;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return dataEvents.iterator();
    }
}
