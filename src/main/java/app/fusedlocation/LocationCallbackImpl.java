/*
 * Bridges location callbacks to the listener in the registry's current ListenerHolder, which is
 * looked up again on each event. Results and availability are wrapped in their notifiers and
 * posted, and e() posts a LocationCompletionCallback whose delivery calls
 * registry.onDisconnected().
 */
package app.fusedlocation;

public final class LocationCallbackImpl extends com.google.android.gms.location.a0_2 {
    public final ListenerRegistry registry;

    public LocationCallbackImpl(LocationCallbackRegistration locationCallback) {
        this.registry = locationCallback;
    }

    public final void onLocationResult(com.google.android.gms.location.LocationResult locationResult) {
        this.registry.getHolder().notifyListener(new LocationResultNotifier(locationResult));
    }

    public final void onLocationAvailability(com.google.android.gms.location.LocationAvailability availability) {
        this.registry.getHolder().notifyListener(new LocationAvailabilityNotifier(availability));
    }

    public final void e() {
        this.registry.getHolder().notifyListener(new LocationCompletionCallback(this));
    }
}
