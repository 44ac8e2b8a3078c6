/*
 * Rebuilds a StatusResult from a SafeParcel by reading field headers up to the end that
 * validateObjectHeader returns; field 1 is the Status and any other id is skipped.
 */
package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusResultCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        // Stays null when field 1 is absent; if field 1 repeats, the last one is kept.
        Status status = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            if ((char) header != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatusResult(status);
    }

    public final Object[] newArray(int size) {
        return new StatusResult[size];
    }
}
