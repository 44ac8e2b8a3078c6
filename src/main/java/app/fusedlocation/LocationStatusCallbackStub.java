/*
 * Receiving side of the location status callback binder interface. Code 1 carries a Status
 * followed by a Location, read in that order, and completes the task of the StatusCallbackHolder
 * this stub belongs to.
 */
package app.fusedlocation;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;

import binder.BinderStub;
import delegates.ParcelHelper;

public abstract class LocationStatusCallbackStub extends BinderStub {

    public LocationStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback", 0);
    }

    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int flags) {
        if (i != 1) {
            return false;
        }
        Object createFromParcel = ParcelHelper.createTypedObject(parcel, Status.CREATOR);
        Object createFromParcel2 = ParcelHelper.createTypedObject(parcel, Location.CREATOR);
        ParcelHelper.enforceNoDataAvail(parcel);
        // The cast requires this object to be a StatusCallbackHolder; its task gets the Location
        // or fails with the Status.
        TaskUtil.setResultOrApiException(((Status) createFromParcel), ((Location) createFromParcel2), ((StatusCallbackHolder) this).taskSource);
        return true;
    }
}
