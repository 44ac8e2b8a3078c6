// Stand-in for the React Native map library's map feature view (AbstractMapFeature): remembers the map it is on.
package fc;

import android.content.Context;
import android.view.View;
import ub.DetachContext;
import zb.MapViewHolder;

public class BaseLayer extends View {

	protected MapViewHolder mMapView;

	public BaseLayer(Context context) {
		super(context);
	}

	public String getID() {
		return null;
	}

	public void onAttach(MapViewHolder mapView) {
		mMapView = mapView;
	}

	public boolean onDetach(MapViewHolder mapView, DetachContext context) {
		mMapView = null;
		return true;
	}
}
