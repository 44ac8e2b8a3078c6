// Stand-in for the maps SDK's CircleOptions (no member of it is used here).
package model;

public final class CircleOptions {
}
