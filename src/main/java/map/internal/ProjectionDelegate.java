package map.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;
import model.VisibleRegion;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Screen points travel wrapped both ways: taken as ObjectWrapper, returned as IObjectWrapper.
 */
public interface ProjectionDelegate extends IInterface {
  LatLng fromScreenLocation(ObjectWrapper pointWrapped);

  VisibleRegion getVisibleRegion();

  IObjectWrapper toScreenLocation(LatLng position);
}
