/*
 * Declares the control surface of one map. It adds overlay objects, each returning its own
 * delegate, moves and reads the camera, and reaches the projection and UI-settings delegates. It
 * also toggles map layers and limits, and registers event callbacks. As an IInterface, every
 * implementation also supplies asBinder().
 */
package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import delegates.CircleDelegate;
import delegates.GroundOverlayDelegate;
import delegates.IndoorBuildingDelegate;
import delegates.MarkerDelegate;
import delegates.PolygonDelegate;
import delegates.PolylineDelegate;
import delegates.TileOverlayDelegate;
import callbacks.OnCameraChangeListener;
import callbacks.OnCameraIdleListener;
import callbacks.OnCameraMoveListener;
import callbacks.OnCameraMoveStartedListener;
import callbacks.OnCircleClickListener;
import callbacks.OnIndoorStateChangeListener;
import callbacks.OnInfoWindowClickListener;
import callbacks.OnInfoWindowLongClickListener;
import callbacks.OnMapClickListener;
import callbacks.OnMapLoadedCallback;
import callbacks.OnMapLongClickListener;
import callbacks.OnMapPoiClickListener;
import callbacks.OnMarkerClickListener;
import callbacks.OnMarkerDragListener;
import callbacks.OnMyLocationButtonClickListener;
import callbacks.OnMyLocationChangeListener;
import callbacks.OnMyLocationClickListener;
import callbacks.OnPoiClickListener;
import callbacks.OnPolylineClickListener;
import callbacks.CancelableCallback;
import callbacks.InfoWindowAdapter;
import model.CircleOptions;
import model.GroundOverlayOptions;
import model.MapStyleOptions;
import model.MarkerOptions;
import model.PolygonOptions;
import model.PolylineOptions;
import model.TileOverlayOptions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public interface MapDelegate extends IInterface {
  /**
   * Each of the six add methods takes an options object from the model package and returns a
   * delegate typed for that kind of object, so the created object is reached through that delegate
   * and not through this interface.
   */
  CircleDelegate addCircle(CircleOptions circleOptions);

  GroundOverlayDelegate addGroundOverlay(GroundOverlayOptions groundOverlayOptions);

  MarkerDelegate addMarker(MarkerOptions markerOptions);

  PolygonDelegate addPolygon(PolygonOptions polygonOptions);

  PolylineDelegate addPolyline(PolylineOptions polylineOptions);

  TileOverlayDelegate addTileOverlay(TileOverlayOptions tileOverlayOptions);

  /**
   * Camera moves take an IObjectWrapper, the type CameraUpdateFactoryDelegate produces, not a
   * CameraPosition.
   */
  void animateCamera(IObjectWrapper wrapper);

  /**
   * Takes the same wrapped update as animateCamera, plus a duration and a CancelableCallback.
   */
  void animateCameraWithDuration(IObjectWrapper wrapper, int durationMs, CancelableCallback cancelableCallback);

  IndoorBuildingDelegate getFocusedBuilding();

  /**
   * Reading the camera gives a plain CameraPosition, so a value read here cannot be passed
   * straight back to moveCamera without first being turned into a wrapped update.
   */
  CameraPosition getCameraPosition();

  /**
   * The projection and UI settings come back as separate delegates declared in this package, each
   * its own IInterface.
   */
  ProjectionDelegate getProjection();

  UiSettingsDelegate getUiSettings();

  /**
   * Takes the same wrapped update as animateCamera, without a duration or callback.
   */
  void moveCamera(IObjectWrapper wrapper);

  void setBuildingsEnabled(boolean z);

  /**
   * Unlike the other enable setters here, this one returns a boolean, as setMapStyle does; callers
   * that ignore it lose that result.
   */
  boolean setIndoorEnabled(boolean z);

  /**
   * InfoWindowAdapterStub casts itself to this type to reach the delegate whose getInfoWindow and
   * getInfoContents answer info-window requests.
   */
  void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter);

  void setLatLngBoundsForCameraTarget(LatLngBounds latLngBounds);

  boolean setMapStyle(MapStyleOptions mapStyleOptions);

  void setMapType(int i);

  void setMaxZoomPreference(float f);

  void setMinZoomPreference(float f);

  void setMyLocationEnabled(boolean z);

  /**
   * Each listener setter from here down takes one callback from the callbacks package, with the
   * setter named after that callback type.
   */
  void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);

  void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener);

  void setOnCameraMoveListener(OnCameraMoveListener onCameraMoveListener);

  void setOnCameraMoveStartedListener(OnCameraMoveStartedListener onCameraMoveStartedListener);

  void setOnCircleClickListener(OnCircleClickListener onCircleClickListener);

  void setOnIndoorStateChangeListener(OnIndoorStateChangeListener onIndoorStateChangeListener);

  void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener);

  void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener onInfoWindowLongClickListener);

  void setOnMapClickListener(OnMapClickListener onMapClickListener);

  /**
   * Named a callback rather than a listener, but registered the same way as the listeners around
   * it.
   */
  void setOnMapLoadedCallback(OnMapLoadedCallback onMapLoadedCallback);

  void setOnMapLongClickListener(OnMapLongClickListener onMapLongClickListener);

  void setOnMapPoiClickListener(OnMapPoiClickListener onMapPoiClickListener);

  void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener);

  void setOnMarkerDragListener(OnMarkerDragListener onMarkerDragListener);

  /**
   * The only listener setter that also takes an ObjectWrapper, so callers must pass both arguments.
   */
  void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener onMyLocationButtonClickListener, ObjectWrapper wrappedObject);

  void setOnMyLocationChangeListener(OnMyLocationChangeListener onMyLocationChangeListener);

  void setOnMyLocationClickListener(OnMyLocationClickListener onMyLocationClickListener);

  void setOnPoiClickListener(OnPoiClickListener onPoiClickListener);

  void setOnPolylineClickListener(OnPolylineClickListener onPolylineClickListener);

  /**
   * Takes four bare ints in one call, so callers must pass them in the order the implementation
   * reads them.
   */
  void setPadding(int i, int i2, int i3, int i4);

  /**
   * Returns nothing, like setBuildingsEnabled, so callers get no result back.
   */
  void setTrafficEnabled(boolean z);
}
