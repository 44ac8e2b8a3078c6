// Stand-in for the maps SDK's InfoWindowAdapter binder (GoogleMap's wrapper): answers the map's calls with the app's adapter.
package callbacks;

import android.view.View;

import map.internal.InfoWindowAdapterStub;
import model.MarkerHandle;

public final class InfoWindowAdapter extends InfoWindowAdapterStub {
	public final Delegate delegate;

	public InfoWindowAdapter(Delegate delegate) {
		this.delegate = delegate;
	}

	// GoogleMap.InfoWindowAdapter: the app's views for a marker's info window.
	public interface Delegate {
		View getInfoWindow(MarkerHandle marker);

		View getInfoContents(MarkerHandle marker);
	}
}
