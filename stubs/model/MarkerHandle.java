// Stand-in for the maps SDK's Marker: the app-side handle of a marker, backed by its MarkerDelegate.
package model;

import delegates.MarkerDelegate;

public final class MarkerHandle {
	public final MarkerDelegate delegate;

	public MarkerHandle(MarkerDelegate delegate) {
		this.delegate = delegate;
	}
}
