package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

import java.util.List;

/**
 * Reads what LocationRequestInternal.writeToParcel writes. Field ids 1 to 8 must match that
 * method.
 */
public final class LocationRequestInternalCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int i = 0;
        // Defaults for absent fields: zero ints, null strings and parent, and an empty attribution
        // list.
        List list = RegularImmutableList.EMPTY;
        int pid = 0;
        int flags = 0;
        String str = null;
        String str2 = null;
        LocationRequestInternal locationRequestInternal = null;
        String str3 = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Casting to char keeps the low 16 bits of the header, which hold the field id.
            switch ((char) header) {
                case 1:
                    i = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    pid = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    str = ParcelReader.createString(parcel, header);
                    break;
                case 4:
                    str2 = ParcelReader.createString(parcel, header);
                    break;
                case 5:
                    flags = ParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    str3 = ParcelReader.createString(parcel, header);
                    break;
                case 7:
                    locationRequestInternal = ParcelReader.createParcelable(parcel, header, LocationRequestInternal.CREATOR);
                    break;
                case 8:
                    list = ParcelReader.createTypedList(parcel, header, com.google.android.gms.common.Feature.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped, so extra fields do not break reading.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Constructor order differs from wire order. tag (id 6) is passed before flags (id 5).
        return new LocationRequestInternal(i, pid, str, str2, str3, flags, list, locationRequestInternal);
    }

    public final Object[] newArray(int size) {
        return new LocationRequestInternal[size];
    }
}
