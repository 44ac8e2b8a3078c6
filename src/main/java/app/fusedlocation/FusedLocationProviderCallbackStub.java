/*
 * Receiving side of the FusedLocationProviderCallback binder interface. dispatchTransaction turns
 * code 1, carrying a typed StatusResult, into onStatusResult and code 2 into onRemoved, both left
 * for subclasses to implement, and returns false for any other code.
 */
package app.fusedlocation;

import android.os.Parcel;

import binder.BinderStub;
import delegates.ParcelHelper;

public abstract class FusedLocationProviderCallbackStub extends BinderStub implements FusedLocationProviderCallback {
    public FusedLocationProviderCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback", 0);
    }

    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int flags) {
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            onRemoved();
        } else {
            Object createFromParcel = ParcelHelper.createTypedObject(parcel, StatusResult.CREATOR);
            ParcelHelper.enforceNoDataAvail(parcel);
            onStatusResult((StatusResult) createFromParcel);
        }
        return true;
    }
}
