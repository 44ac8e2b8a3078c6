package app.fusedlocation;

import android.location.Location;

import app.api.ListenerWrapper;

/**
 * The location passed in is not kept. Delivery depends only on the listener.
 */
public final class LocationNotifier implements ListenerWrapper.Notifier {
    /**
     * Constructs a LocationNotifier.
     *
     * @param location ignored.
     */
    public LocationNotifier(Location location) {
    }

    public final void notifyListener(Object listener) {
        ((com.google.android.gms.location.j_2) listener).a();
    }

    public final void onNotifyListenerFailed() {
    }
}
