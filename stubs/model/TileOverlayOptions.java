// Stand-in for the maps SDK's TileOverlayOptions (no member of it is used here).
package model;

public final class TileOverlayOptions {
}
