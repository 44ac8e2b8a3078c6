package app.fusedlocation;

import app.api.ListenerWrapper;

/**
 * Ignores the object it is given and tells the wrapped callback's registry that it was
 * disconnected.
 */
public final class LocationCompletionCallback implements ListenerWrapper.Notifier {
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
