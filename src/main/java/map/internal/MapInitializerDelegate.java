package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.GoogleMapOptions;
import delegates.MapFragmentDelegate;
import dynamic.WrappedObject;

/**
 * Creates map view delegates and hands out the camera update factory and map fragment delegates.
 */
public interface MapInitializerDelegate extends IInterface {
  MapViewDelegate createMapViewDelegate(WrappedObject wrappedObject, GoogleMapOptions googleMapOptions);

  int getApiVersion();

  CameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate();

  MapFragmentDelegate getMapFragmentDelegate();

  /**
   * Takes an int beside the WrappedObject; initializeContext takes only the WrappedObject.
   */
  void initialize(WrappedObject wrappedObject, int i);

  void initializeContext(WrappedObject wrappedObject);
}
