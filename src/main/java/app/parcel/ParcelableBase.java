package app.parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * The app's name for play-services-basement's AbstractSafeParcelable.
 */
public abstract class ParcelableBase extends AbstractSafeParcelable {
}
