/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * has no watch connected, so no node is ever made.
 */
package com.google.android.gms.wearable;

public interface Node {
}
