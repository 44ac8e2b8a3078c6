// Stand-in for the maps SDK's MapStyleOptions (no member of it is used here).
package model;

public final class MapStyleOptions {
}
