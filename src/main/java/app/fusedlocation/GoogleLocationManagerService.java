/*
 * Declares the calls a client can make on the location manager service: updates tied to a
 * LocationReceiver, last and current location queries, mock mode and mock location, result
 * callback registration and availability lookup. Most calls report their outcome through a
 * ModeCallbackRequest or StatusCallbackHolder passed in. setMockMode, setMockLocation and
 * updateLocationRequest take no callback, and getLastLocation and getLocationAvailability return
 * their answer directly.
 */
package app.fusedlocation;

import android.location.Location;
import android.os.IInterface;

import app.cancel.CancelToken;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;

/**
 * Client side of the IGoogleLocationManagerService binder interface.
 */
public interface GoogleLocationManagerService extends IInterface {
  @Deprecated
  CancelToken getCurrentLocationToken(
      com.google.android.gms.location.CurrentLocationRequest request, StatusCallbackHolder callback);

  void removeLocationUpdates(LocationReceiver listener, ModeCallbackRequest callback);

  void registerResultCallback(ResultCallbackStub callback);

  void setMockLocationWithCallback(Location location, ModeCallbackRequest callback);

  void setMockModeWithCallback(boolean enabled, ModeCallbackRequest callback);

  @Deprecated
  void setMockMode(boolean enabled);

  @Deprecated
  void updateLocationRequest(LocationUpdateRequest receiver);

  @Deprecated
  void setMockLocation(Location location);

  @Deprecated
  Location getLastLocation();

  @Deprecated
  void requestLastLocation(com.google.android.gms.location.LastLocationRequest request, StatusCallbackHolder callback);

  void requestLocationUpdates(LocationReceiver listener, LocationRequest request, ModeCallbackRequest callback);

  @Deprecated
  LocationAvailability getLocationAvailability(String packageName);
}
