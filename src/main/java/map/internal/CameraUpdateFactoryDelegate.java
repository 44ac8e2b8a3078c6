package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Every method returns its camera update as an IObjectWrapper, the type MapDelegate's moveCamera
 * and animateCamera accept.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
  IObjectWrapper newCameraPosition(CameraPosition cameraPosition);

  IObjectWrapper newLatLng(LatLng latLng);

  IObjectWrapper newLatLngBounds(LatLngBounds latLngBounds, int i);

  IObjectWrapper newLatLngBoundsWithSize(LatLngBounds latLngBounds, int i, int i2);
}
