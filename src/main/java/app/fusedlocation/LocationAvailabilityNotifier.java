/*
 * Carries one LocationAvailability to the listener in a ListenerHolder; LocationCallbackImpl
 * creates one for each availability change.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.internal.ListenerHolder;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;

public final class LocationAvailabilityNotifier implements ListenerHolder.Notifier {
    public final LocationAvailability availability;

    public LocationAvailabilityNotifier(LocationAvailability locationAvailability) {
        this.availability = locationAvailability;
    }

    /**
     * The holder's listener must be a LocationCallback, or the cast throws ClassCastException.
     */
    public final void notifyListener(Object listener) {
        ((LocationCallback) listener).onLocationAvailability(this.availability);
    }

    public final void onNotifyListenerFailed() {
    }
}
