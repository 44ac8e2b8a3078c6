// Stand-in for the maps SDK's LatLngBounds (no member of it is used here).
package com.google.android.gms.maps.model;

/**
 * Holds no southwest or northeast corner, unlike the SDK class.
 */
public final class LatLngBounds {
}
