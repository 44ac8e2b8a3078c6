// Stand-in for play-services-location's internal legacy update request parcel (request or removal of updates).
package app.fusedlocation;

import android.os.IBinder;
import android.os.Parcel;

import app.parcel.ParcelableBase;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LocationUpdateRequest extends ParcelableBase {
    public static final int OP_REQUEST = 1;
    public static final int OP_REMOVE = 2;

    public final int op;
    public final IBinder listener;
    public final IBinder callback;
    public final FusedLocationProviderCallback resultCallback;

    /** listener (ILocationListener) or callback (ILocationCallback) receives the locations. */
    public LocationUpdateRequest(int op, IBinder listener, IBinder callback, FusedLocationProviderCallback resultCallback) {
        this.op = op;
        this.listener = listener;
        this.callback = callback;
        this.resultCallback = resultCallback;
    }

    /** Fields 1 op, 3 listener, 5 callback, 6 the IFusedLocationProviderCallback for the result. */
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, op);
        SafeParcelWriter.writeIBinder(parcel, 3, listener, false);
        SafeParcelWriter.writeIBinder(parcel, 5, callback, false);
        SafeParcelWriter.writeIBinder(parcel, 6, resultCallback == null ? null : resultCallback.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
