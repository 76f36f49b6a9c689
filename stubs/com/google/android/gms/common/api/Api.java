/*
 * Stand-in for Google Play services' wearable API (com.google.android.gms), which no registry
 * serves. The watch and Google's services are not rebuilt: a plain in-process data layer that
 * needs no API description.
 */
package com.google.android.gms.common.api;

public class Api {
}
