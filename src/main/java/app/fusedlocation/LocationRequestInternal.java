/*
 * Immutable parcelable record of a uid, pid, package name, optional attribution tag and tag,
 * flags, a list of attributions and an optional parent of the same type, so records can form a
 * chain. The constructor normalizes attributions into an ImmutableList. writeToParcel and
 * LocationRequestInternalCreator must use the same field ids.
 */
package app.fusedlocation;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelableBase;
import app.util.AppUtils;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;
import java.util.List;

public final class LocationRequestInternal extends ParcelableBase {
  public static final Parcelable.Creator<LocationRequestInternal> CREATOR = new LocationRequestInternalCreator();

  public final int flags;
  public final ImmutableList attributions;
  public final String attributionTag;
  public final LocationRequestInternal parent;
  public final int pid;
  public final String packageName;
  public final String tag;
  public final int uid;

  public LocationRequestInternal(
      int uid,
      int pid,
      String packageName,
      String attributionTag,
      String tag,
      int flags,
      List attributions,
      LocationRequestInternal parent) {
    this.uid = uid;
    this.pid = pid;
    this.packageName = packageName;
    this.attributionTag = attributionTag;
    this.tag = tag;
    this.flags = flags;
    // Partial views are copied; other lists are copied after rejecting null elements.
    ImmutableList list;
    // An immutable list is kept as it is unless it is a partial view; a partial view is rebuilt
    // from its toArray() into a RegularImmutableList holding just its elements.
    if (attributions instanceof ImmutableCollection) {
      list = ((ImmutableCollection) attributions).asImmutableList();
      if (list.isPartialView()) {
        Object[] array = list.toArray();
        int length = array.length;
        if (length != 0) {
          list = new RegularImmutableList(length, array);
        } else {
          list = RegularImmutableList.EMPTY;
        }
      }
    } else {
      // Plain lists, such as the one LocationRequestInternalCreator reads, take this branch; a
      // null attributions argument throws NullPointerException from toArray().
      Object[] array = attributions.toArray();
      int length = array.length;
      for (int i = 0; i < length; i++) {
        // The first null stops construction, e.g. [f, null] throws for index 1.
        if (array[i] == null) {
          throw new NullPointerException(AppUtils.appendInt("at index ", i));
        }
      }
      if (length != 0) {
        list = new RegularImmutableList(length, array);
      } else {
        list = RegularImmutableList.EMPTY;
      }
    }
    this.attributions = list;
    this.parent = parent;
  }

  public void writeToParcel(Parcel parcel, int i) {
    // Field ids 1 to 8 must match LocationRequestInternalCreator; flags is id 5 and tag is id 6,
    // the reverse of their constructor order.
    int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, uid);
    SafeParcelWriter.writeInt(parcel, 2, pid);
    SafeParcelWriter.writeString(parcel, 3, packageName, false);
    SafeParcelWriter.writeString(parcel, 4, attributionTag, false);
    SafeParcelWriter.writeInt(parcel, 5, flags);
    SafeParcelWriter.writeString(parcel, 6, tag, false);
    // The parent is written recursively as a nested LocationRequestInternal, and nothing is
    // written for it when it is null.
    SafeParcelWriter.writeParcelable(parcel, 7, parent, i, false);
    SafeParcelWriter.writeTypedList(parcel, 8, attributions, false);
    SafeParcelWriter.finishObjectHeader(parcel, headerStart);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof LocationRequestInternal)) {
      return false;
    }
    final LocationRequestInternal that = (LocationRequestInternal) obj;
    // packageName is dereferenced directly, so equals needs it non-null on this side; the other
    // strings and parent are compared null-safely through Objects.equal.
    return uid == that.uid
        && pid == that.pid
        && flags == that.flags
        && packageName.equals(that.packageName)
        && Objects.equal(attributionTag, that.attributionTag)
        && Objects.equal(tag, that.tag)
        && Objects.equal(parent, that.parent)
        && attributions.equals(that.attributions);
  }

  public int hashCode() {
    // Hashes a subset of the fields that equals compares, so equal objects still get the same hash
    // code.
    return Arrays.hashCode(new Object[] {uid, packageName, attributionTag, tag});
  }

  public String toString() {
    String str = this.packageName;
    int i = this.uid;
    final StringBuilder sb = new StringBuilder(((18 + str.length()) + 4) + 11);
    sb.append(i);
    sb.append("/");
    sb.append(str);
    String str2 = this.attributionTag;
    if (str2 != null) {
      sb.append("[");
      // An attribution tag that starts with the package name is shortened: uid 10123, package
      // "pkg" and tag "pkg.sync" print as 10123/pkg[.sync].
      if (str2.startsWith(str)) {
        sb.append(str2, str.length(), str2.length());
      } else {
        sb.append(str2);
      }
      sb.append("]");
    }
    String str3 = this.tag;
    if (str3 != null) {
      sb.append("/");
      // Only the hex hash of tag appears in the output, never its text.
      sb.append(Integer.toHexString(str3.hashCode()));
    }
    return sb.toString();
  }
}
