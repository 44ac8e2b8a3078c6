/*
 * Notifier posted by FusedLocationListenerImpl.i(). When the holder delivers it, the listener
 * argument is ignored and the originating listener's registry.onDisconnected() is called.
 */
package app.fusedlocation;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class LocationCompletionNotifier implements ListenerHolder.Notifier {
    public final FusedLocationListenerImpl listener;

    public LocationCompletionNotifier(FusedLocationListenerImpl notUpdateListener) {
        this.listener = notUpdateListener;
    }

    public final void notifyListener(Object obj) {
        this.listener.registry.onDisconnected();
    }

    public final void onNotifyListenerFailed() {
    }
}
