package app.fusedlocation;

import app.api.ListenerWrapper;

/**
 * Listener that tracks its own {@link ListenerWrapper}
 * and can signal when it has been disconnected.
 */
public interface ListenerRegistry {
    /**
     * Obtains the holder wrapping the listener.
     */
    ListenerWrapper getHolder();

    /**
     * Associates the listener with a new {@link ListenerWrapper}.
     */
    void setHolder(ListenerWrapper holder);

    /**
     * Signals that the listener has been disconnected.
     */
    void onDisconnected();
}
