// Stand-in for the maps SDK's PolylineOptions (no member of it is used here).
package model;

public final class PolylineOptions {
}
