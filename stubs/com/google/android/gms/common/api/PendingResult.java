/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * has every result at once, so a pending result is already complete.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
