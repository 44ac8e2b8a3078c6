/*
 * Rebuilds a LocationRequestInternal from a SafeParcel. After validateObjectHeader gives the end
 * position, each field header is read and dispatched by id until that end, and the collected
 * values then go to the constructor.
 */
package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class LocationRequestInternalCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for absent fields: ints are 0, strings and parent are null, and attributions is
        // the shared EMPTY list.
        int uid = 0;
        List attributions = RegularImmutableList.EMPTY;
        int pid = 0;
        int flags = 0;
        String packageName = null;
        String attributionTag = null;
        LocationRequestInternal parent = null;
        String tag = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id sits in the low 16 bits of the header, and the (char) cast extracts it;
            // if an id repeats, the last value wins.
            switch ((char) header) {
                case 1:
                    uid = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    pid = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    packageName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    attributionTag = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    flags = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    tag = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    // The parent is read recursively with this type's own CREATOR.
                    parent = SafeParcelReader.createParcelable(parcel, header, LocationRequestInternal.CREATOR);
                    break;
                case 8:
                    attributions = SafeParcelReader.createTypedList(parcel, header, com.google.android.gms.common.Feature.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped, so parcels that carry extra fields still parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LocationRequestInternal(uid, pid, packageName, attributionTag, tag, flags, attributions, parent);
    }

    public final Object[] newArray(int size) {
        return new LocationRequestInternal[size];
    }
}
