/*
 * Forwards location events to the listener in the registry's current ListenerHolder: each Location
 * goes out as a LocationNotifier, and i() posts a LocationCompletionNotifier whose delivery calls
 * registry.onDisconnected().
 */
package app.fusedlocation;

public final class FusedLocationListenerImpl extends com.google.android.gms.location.x {
    public final ListenerRegistry registry;

    public FusedLocationListenerImpl(ListenerRegistry locationListener) {
        this.registry = locationListener;
    }

    public final void onLocationChanged(android.location.Location location) {
        registry.getHolder().notifyListener(new LocationNotifier(location));
    }

    public final void i() {
        registry.getHolder().notifyListener(new LocationCompletionNotifier(this));
    }
}
