/*
 * Hands out the other delegates: a map view delegate built from a wrapped object and
 * GoogleMapOptions, the camera-update factory and a map fragment delegate. It also offers two
 * initialization calls and an API version number.
 */
package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.GoogleMapOptions;
import delegates.MapFragmentDelegate;
import com.google.android.gms.dynamic.ObjectWrapper;

public interface MapInitializerDelegate extends IInterface {
  MapViewDelegate createMapViewDelegate(ObjectWrapper wrappedObject, GoogleMapOptions googleMapOptions);

  int getApiVersion();

  CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate();

  MapFragmentDelegate getMapFragmentDelegate();

  /**
   * Takes an int beside the ObjectWrapper; initializeContext takes only the ObjectWrapper.
   */
  void initialize(ObjectWrapper wrappedObject, int i);

  void initializeContext(ObjectWrapper wrappedObject);
}
