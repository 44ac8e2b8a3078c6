// Stand-in for play-services-location's internal ILocationListener.Stub (obfuscated name).
package com.google.android.gms.location;

import android.location.Location;
import android.os.Parcel;

import binder.BinderStub;
import delegates.ParcelHelper;

public abstract class x extends BinderStub implements y_2 {
    public x() {
        super("com.google.android.gms.location.ILocationListener", 0);
    }

    /**
     * Code 1 carries a Location, code 2 (no data) tells of the removal.
     */
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            Location location = ParcelHelper.createTypedObject(data, Location.CREATOR);
            ParcelHelper.enforceNoDataAvail(data);
            onLocationChanged(location);
        } else if (code == 2) {
            i();
        } else {
            return false;
        }
        return true;
    }
}
