package map.internal;

import android.os.Bundle;
import android.os.IInterface;

import callbacks.OnMapReadyCallback;
import dynamic.Wrapper;

/**
 * The map is handed over only through the getMapAsync callback, never returned directly.
 */
public interface MapViewDelegate extends IInterface {
  void getMapAsync(OnMapReadyCallback mapCallback);

  Wrapper getView();

  void onCreate(Bundle savedInstanceState);

  void onDestroy();

  void onPause();

  void onResume();
}
