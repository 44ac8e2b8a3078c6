package app.fusedlocation;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * Delivers one Location to a LocationListener.
 */
public final class LocationNotifier implements ListenerHolder.Notifier {
    public final Location location;

    /**
     * Constructs a LocationNotifier.
     *
     * @param location the location delivered.
     */
    public LocationNotifier(Location location) {
        this.location = location;
    }

    public final void notifyListener(Object listener) {
        ((com.google.android.gms.location.LocationListener) listener).onLocationChanged(this.location);
    }

    public final void onNotifyListenerFailed() {
    }
}
