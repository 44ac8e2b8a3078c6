// Stand-in for a merged play services helper: Objects.equal and SafeParcelWriter's writers (without their writeNull flag).
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equal(a, b);
    }

    /**
     * Writes the object header for id with a length to be patched, and returns where the body starts.
     */
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        SafeParcelWriter.writeInt(parcel, id, value);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        SafeParcelWriter.writeString(parcel, id, value, false);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        SafeParcelWriter.writeParcelable(parcel, id, value, flags, false);
    }

    public static void writeTypedList(Parcel parcel, int id, List list) {
        SafeParcelWriter.writeTypedList(parcel, id, list, false);
    }
}
