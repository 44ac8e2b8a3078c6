/*
 * Exposes a map view's lifecycle hooks, its view as a wrapped object, and asynchronous delivery of
 * the map to an OnMapReadyCallback.
 */
package map.internal;

import android.os.Bundle;
import android.os.IInterface;

import callbacks.OnMapReadyCallback;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface MapViewDelegate extends IInterface {
  void getMapAsync(OnMapReadyCallback mapCallback);

  IObjectWrapper getView();

  void onCreate(Bundle savedInstanceState);

  void onDestroy();

  void onPause();

  void onResume();
}
