package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import dynamic.Wrapper;

/**
 * Every method returns its camera update only as a Wrapper, the same type MapDelegate's moveCamera
 * and animateCamera accept.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
  Wrapper newCameraPosition(CameraPosition cameraPosition);

  Wrapper newLatLng(LatLng latLng);

  Wrapper newLatLngBounds(LatLngBounds latLngBounds, int i);

  Wrapper newLatLngBoundsWithSize(LatLngBounds latLngBounds, int i, int i2);
}
