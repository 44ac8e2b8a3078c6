/*
 * Notifier posted by LocationCallbackImpl.e(). On delivery it ignores the listener argument and
 * calls onDisconnected() on that LocationCallbackImpl's registry, so disconnection runs on the
 * holder's delivery path.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class LocationCompletionCallback implements ListenerHolder.Notifier {
    public final LocationCallbackImpl locationCallback;

    public LocationCompletionCallback(LocationCallbackImpl locationCallback) {
        this.locationCallback = locationCallback;
    }

    public final void notifyListener(Object obj) {
        this.locationCallback.registry.onDisconnected();
    }

    public final void onNotifyListenerFailed() {
    }
}
