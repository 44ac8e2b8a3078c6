/*
 * Binder callback interface with two events: a StatusResult arriving, and removal.
 */
package app.fusedlocation;

import android.os.IInterface;

public interface FusedLocationProviderCallback extends IInterface {
    public abstract void onStatusResult(StatusResult statusResult);

    public abstract void onRemoved();
}
