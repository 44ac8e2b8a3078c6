// Stand-in for the maps SDK's GroundOverlayOptions (no member of it is used here).
package model;

public final class GroundOverlayOptions {
}
