// Stand-in for the maps SDK's IMarkerDelegate.Stub.asInterface: a marker binder as a MarkerDelegate.
package delegates;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHelper {
	private BinderHelper() {
	}

	// The local object when the marker lives in this process, else a proxy of the remote binder.
	public static MarkerDelegate asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
		if (local instanceof MarkerDelegate) {
			return (MarkerDelegate) local;
		}
		return () -> binder;
	}
}
