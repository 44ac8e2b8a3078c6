// Stand-in for play-services-location's internal ILocationCallback.Stub (obfuscated name).
package com.google.android.gms.location;

import android.os.Parcel;

import binder.BinderStub;
import delegates.ParcelHelper;

public abstract class a0_2 extends BinderStub implements b0_2 {
    public a0_2() {
        super("com.google.android.gms.location.ILocationCallback", 0);
    }

    /**
     * Code 1 carries a LocationResult, code 2 a LocationAvailability, code 3 (no data) tells of the
     * removal.
     */
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                LocationResult result = ParcelHelper.createTypedObject(data, LocationResult.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onLocationResult(result);
                return true;
            }
            case 2: {
                LocationAvailability availability = ParcelHelper.createTypedObject(data, LocationAvailability.CREATOR);
                ParcelHelper.enforceNoDataAvail(data);
                onLocationAvailability(availability);
                return true;
            }
            case 3:
                e();
                return true;
            default:
                return false;
        }
    }
}
