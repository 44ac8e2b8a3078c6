// Stand-in for play-services-location's internal location receiver parcel: which binder gets the updates.
package app.fusedlocation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LocationReceiver extends ParcelableBase {
    public static final int TYPE_LISTENER = 1;
    public static final int TYPE_CALLBACK = 2;

    public static final Parcelable.Creator<LocationReceiver> CREATOR = new Parcelable.Creator<LocationReceiver>() {
        public LocationReceiver createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            int type = 0;
            IBinder binder = null;
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                switch ((char) header) {
                    case 1:
                        type = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        binder = SafeParcelReader.readIBinder(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new LocationReceiver(type, binder);
        }

        public LocationReceiver[] newArray(int size) {
            return new LocationReceiver[size];
        }
    };

    /** TYPE_LISTENER for an ILocationListener binder, TYPE_CALLBACK for an ILocationCallback one. */
    public final int type;
    public final IBinder binder;

    public LocationReceiver(int type, IBinder binder) {
        this.type = type;
        this.binder = binder;
    }

    /** Field 1 the type, field 3 the binder. */
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, type);
        SafeParcelWriter.writeIBinder(parcel, 3, binder, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
