/*
 * Boolean switches for map UI controls and gestures, one setter each. Only the compass state can
 * be read back, through isCompassEnabled; every other setting is write-only in this interface.
 */
package map.internal;

import android.os.IInterface;

public interface UiSettingsDelegate extends IInterface {
  boolean isCompassEnabled();

  void setAllGesturesEnabled(boolean z);

  void setCompassEnabled(boolean z);

  void setIndoorLevelPickerEnabled(boolean z);

  void setMapToolbarEnabled(boolean z);

  void setMyLocationButtonEnabled(boolean z);

  void setRotateGesturesEnabled(boolean z);

  void setScrollGesturesEnabled(boolean z);

  void setTiltGesturesEnabled(boolean z);

  void setZoomControlsEnabled(boolean z);

  void setZoomGesturesEnabled(boolean z);
}
