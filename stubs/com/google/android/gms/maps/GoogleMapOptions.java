// Stand-in for the maps SDK's GoogleMapOptions (no member of it is used here).
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
