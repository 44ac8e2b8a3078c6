package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;
import app.results.HasStatus;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable result that wraps a {@link Status}.
 */
public final class StatusResult extends ParcelableBase implements HasStatus {
    public static final Parcelable.Creator<StatusResult> CREATOR;
    /**
     * The wrapped status.
     */
    public final Status status;

    static {
        CREATOR = new StatusResultCreator();
    }

    /**
     * Constructs an instance from a {@link Status}.
     *
     * @param status The Status which will be wrapped.
     */
    public StatusResult(Status status) {
        this.status = status;
    }


    public Status getStatus() {
        return status;
    }


    /**
     * The header is opened before field 1 and closed after it, so the reader can find the object's
     * end. Id 1 must match StatusResultCreator.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, status, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
