// Stand-in for an unidentified library listener interface, used only as a marker.
package l0;

public interface d {
}
