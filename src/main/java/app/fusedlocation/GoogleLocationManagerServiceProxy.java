/*
 * Implements GoogleLocationManagerService by turning each call into a binder transaction: a method
 * fills the Parcel from obtainData() with its arguments in a fixed order and sends it under a
 * fixed code. Calls with no answer use transactWithoutResult. getCurrentLocationToken,
 * getLastLocation and getLocationAvailability use transactWithReply, read their answer from the
 * reply and then recycle it. The argument order and codes must match what the remote service
 * reads, so reordering the writes breaks the call.
 */
package app.fusedlocation;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import app.binder.BaseBinderProxy;
import app.cancel.CancelToken;
import app.cancel.CancelTokenProxy;
import delegates.ParcelHelper;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;

public final class GoogleLocationManagerServiceProxy extends BaseBinderProxy implements GoogleLocationManagerService {
  @Override
  public CancelToken getCurrentLocationToken(
      com.google.android.gms.location.CurrentLocationRequest request, StatusCallbackHolder callback) {
    final Parcel data = obtainData();
    ParcelHelper.writeTypedObject(data, request);
    ParcelHelper.writeStrongInterface(data, callback);
    final Parcel reply = transactWithReply(data, 87);
    // A null binder in the reply means no token was returned, so null is passed back to the
    // caller.
    IBinder binder = reply.readStrongBinder();
    CancelToken token;
    if (binder == null) {
      token = null;
    } else {
      // When the token lives in this process, queryLocalInterface yields the object itself and it
      // is used directly; otherwise a CancelTokenProxy wraps the remote binder.
      IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.ICancelToken");
      token = local instanceof CancelToken ? (CancelToken) local : new CancelTokenProxy(binder);
    }
    // The reply is recycled only after the binder has been read from it, because a recycled Parcel
    // may be reused and must not be read again.
    reply.recycle();
    return token;
  }

  @Override
  public void updateLocationRequest(LocationUpdateRequest intent) {
    final Parcel data = obtainData();
    ParcelHelper.writeTypedObject(data, intent);
    transactWithoutResult(data, 59);
  }

  @Override
  public void registerResultCallback(ResultCallbackStub callback) {
    final Parcel data = obtainData();
    ParcelHelper.writeStrongInterface(data, callback);
    transactWithoutResult(data, 67);
  }

  @Override
  public void setMockLocationWithCallback(Location location, ModeCallbackRequest callback) {
    final Parcel data = obtainData();
    ParcelHelper.writeTypedObject(data, location);
    ParcelHelper.writeStrongInterface(data, callback);
    transactWithoutResult(data, 85);
  }

  @Override
  public void removeLocationUpdates(LocationReceiver listener, ModeCallbackRequest callback) {
    final Parcel data = obtainData();
    ParcelHelper.writeTypedObject(data, listener);
    ParcelHelper.writeStrongInterface(data, callback);
    transactWithoutResult(data, 89);
  }

  @Override
  public void setMockMode(boolean enabled) {
    final Parcel data = obtainData();
    // The boolean is sent as an int, 1 for true and 0 for false.
    data.writeInt(enabled ? 1 : 0);
    transactWithoutResult(data, 12);
  }

  @Override
  public void setMockLocation(Location loc) {
    final Parcel data = obtainData();
    ParcelHelper.writeTypedObject(data, loc);
    transactWithoutResult(data, 13);
  }

  @Override
  public Location getLastLocation() {
    final Parcel data = obtainData();
    final Parcel reply = transactWithReply(data, 7);
    // The Location is built from the reply before the reply is recycled below.
    Location location = ParcelHelper.createTypedObject(reply, Location.CREATOR);
    reply.recycle();
    return location;
  }

  @Override
  public void requestLastLocation(com.google.android.gms.location.LastLocationRequest request, StatusCallbackHolder callback) {
    final Parcel data = obtainData();
    ParcelHelper.writeTypedObject(data, request);
    ParcelHelper.writeStrongInterface(data, callback);
    transactWithoutResult(data, 82);
  }

  @Override
  public void requestLocationUpdates(LocationReceiver listener, LocationRequest request, ModeCallbackRequest callback) {
    final Parcel data = obtainData();
    // Arguments are written listener, request, callback, and the service reads them in this same
    // order.
    ParcelHelper.writeTypedObject(data, listener);
    ParcelHelper.writeTypedObject(data, request);
    ParcelHelper.writeStrongInterface(data, callback);
    transactWithoutResult(data, 88);
  }

  @Override
  public void setMockModeWithCallback(boolean enabled, ModeCallbackRequest callback) {
    final Parcel data = obtainData();
    data.writeInt(enabled ? 1 : 0);
    ParcelHelper.writeStrongInterface(data, callback);
    transactWithoutResult(data, 84);
  }

  @Override
  public LocationAvailability getLocationAvailability(String packageName) {
    final Parcel data = obtainData();
    // Only the package name is sent; the LocationAvailability comes back in the reply.
    data.writeString(packageName);
    final Parcel reply = transactWithReply(data, 34);
    LocationAvailability result = ParcelHelper.createTypedObject(reply, LocationAvailability.CREATOR);
    reply.recycle();
    return result;
  }

  public GoogleLocationManagerServiceProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService", 5);
  }
}
