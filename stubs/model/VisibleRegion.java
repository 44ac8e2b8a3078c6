// Stand-in for the maps SDK's VisibleRegion (no member of it is used here).
package model;

public final class VisibleRegion {
}
