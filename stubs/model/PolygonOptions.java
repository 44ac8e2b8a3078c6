// Stand-in for the maps SDK's PolygonOptions (no member of it is used here).
package model;

public final class PolygonOptions {
}
