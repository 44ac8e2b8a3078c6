package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;
import model.VisibleRegion;
import dynamic.WrappedObject;
import dynamic.Wrapper;

/**
 * Screen points travel wrapped both ways: taken as WrappedObject, returned as Wrapper.
 */
public interface ProjectionDelegate extends IInterface {
  LatLng fromScreenLocation(WrappedObject pointWrapped);

  VisibleRegion getVisibleRegion();

  Wrapper toScreenLocation(LatLng position);
}
