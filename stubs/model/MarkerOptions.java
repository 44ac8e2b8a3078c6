// Stand-in for the maps SDK's MarkerOptions (no member of it is used here).
package model;

public final class MarkerOptions {
}
