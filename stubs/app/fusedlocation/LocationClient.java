// Stand-in for play-services-location's internal location client (bound to the location service): the unregister call the code makes.
package app.fusedlocation;

import android.os.RemoteException;

import app.tasks.TaskSource;

import com.google.android.gms.common.api.internal.ListenerHolder;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    public final GoogleLocationManagerService service;
    /** The LocationCallbackImpls receiving updates, by their listener's key. */
    public final Map<ListenerHolder.ListenerKey, LocationCallbackImpl> callbacks = new HashMap<>();

    public LocationClient(GoogleLocationManagerService service) {
        this.service = service;
    }

    /**
     * Unregisters the callback under key and clears its holder. removeFromService also stops its
     * updates at the service (code 89), which then completes the task with TRUE; otherwise the task
     * gets TRUE at once, or FALSE when nothing was registered under key.
     */
    public void requestCurrentLocation(ListenerHolder.ListenerKey key, boolean removeFromService, TaskSource taskSource) throws RemoteException {
        LocationCallbackImpl callback;
        synchronized (callbacks) {
            callback = callbacks.remove(key);
        }
        if (callback == null) {
            taskSource.trySetResult(Boolean.FALSE);
            return;
        }
        callback.registry.getHolder().clear();
        if (!removeFromService) {
            taskSource.trySetResult(Boolean.TRUE);
            return;
        }
        service.removeLocationUpdates(new LocationReceiver(LocationReceiver.TYPE_CALLBACK, callback.asBinder()),
                new ModeCallbackRequest(Boolean.TRUE, taskSource));
    }
}
