/*
 * Completes the pending TaskSource with the last Location of a delivered LocationResult, then
 * calls requestCurrentLocation on the same client, keyed to this callback and the
 * "GetCurrentLocation" tag.
 */
package app.fusedlocation;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolders;
import app.tasks.TaskSource;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class CurrentLocationCallback extends LocationCallback {
    public final LocationClient client;
    public final TaskSource taskSource;

    public CurrentLocationCallback(LocationClient locationClient, TaskSource taskSource) {
        this.client = locationClient;
        this.taskSource = taskSource;
    }

    public final void onLocationResult(LocationResult locationResult) {
        this.taskSource.setResult(locationResult.getLastLocation());
        try {
            // The fresh TaskSource is not kept and a RemoteException is dropped, so the result set
            // above stands either way.
            client.requestCurrentLocation(ListenerHolders.createListenerKey(this, "GetCurrentLocation"), false, new TaskSource<>());
        } catch (RemoteException ignored) {
        }
    }
}
