/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * keeps no buffers, so freezing is copying into a list.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public class FreezableUtils {
    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> frozen = new ArrayList<T>();
        for (T element : iterable) {
            frozen.add(element);
        }
        return frozen;
    }
}
