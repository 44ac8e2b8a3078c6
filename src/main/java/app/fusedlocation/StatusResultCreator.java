package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import com.google.android.gms.common.api.Status;

/**
 * Reads what StatusResult.writeToParcel writes. Only field id 1 is used and every other id is
 * skipped.
 */
public final class StatusResultCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        // Stays null if field 1 is absent.
        Status status = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            if ((char) header != 1) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                status = ParcelReader.createParcelable(parcel, header, Status.CREATOR);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new StatusResult(status);
    }

    public final Object[] newArray(int size) {
        return new StatusResult[size];
    }
}
