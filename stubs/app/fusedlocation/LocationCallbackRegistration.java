// Stand-in for play-services-location's internal registration that ties a LocationCallback's holder to the client.
package app.fusedlocation;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class LocationCallbackRegistration implements ListenerRegistry {
    private ListenerHolder holder;

    public LocationCallbackRegistration(ListenerHolder holder) {
        this.holder = holder;
    }

    public synchronized ListenerHolder getHolder() {
        return holder;
    }

    public synchronized void setHolder(ListenerHolder holder) {
        this.holder = holder;
    }

    /**
     * The service removed the callback: its holder is cleared, so later deliveries are dropped.
     */
    public void onDisconnected() {
        getHolder().clear();
    }
}
