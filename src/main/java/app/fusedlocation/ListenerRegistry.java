package app.fusedlocation;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * Listener that tracks its own {@link ListenerHolder}
 * and can signal when it has been disconnected.
 */
public interface ListenerRegistry {
    /**
     * Obtains the holder wrapping the listener.
     */
    ListenerHolder getHolder();

    /**
     * Associates the listener with a new {@link ListenerHolder}.
     */
    void setHolder(ListenerHolder holder);

    /**
     * Signals that the listener has been disconnected.
     */
    void onDisconnected();
}
