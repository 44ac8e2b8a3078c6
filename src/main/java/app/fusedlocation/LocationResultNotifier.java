/*
 * Carries one LocationResult to the LocationCallback in a ListenerHolder; LocationCallbackImpl
 * posts one for each result, and the cast in notifyListener throws if the holder wraps any other
 * listener type.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.internal.ListenerHolder;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationResultNotifier implements ListenerHolder.Notifier {
    public final LocationResult locationResult;

    public LocationResultNotifier(LocationResult locationResult) {
        this.locationResult = locationResult;
    }

    public final void notifyListener(Object listener) {
        ((LocationCallback) listener).onLocationResult(this.locationResult);
    }

    public final void onNotifyListenerFailed() {
    }
}
