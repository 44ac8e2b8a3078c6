/*
 * Answers info-window requests that arrive over Binder. Each request rebuilds the marker from the
 * incoming binder, asks the adapter's delegate for a view, and writes that view back wrapped in an
 * ObjectWrapper.
 */
package map.internal;

import android.os.Parcel;
import binder.BinderStub;
import delegates.BinderHelper;
import delegates.MarkerDelegate;
import delegates.ParcelHelper;
import callbacks.InfoWindowAdapter;
import model.MarkerHandle;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public abstract class InfoWindowAdapterStub extends BinderStub {
  public InfoWindowAdapterStub() {
    super("com.google.android.gms.maps.internal.IInfoWindowAdapter", 1);
  }

  // Code 1 asks for the whole info window view, code 2 for its contents only.
  @Override
  public final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
    switch (code) {
      case 1: {
        // Turns the raw binder into a MarkerDelegate, then into a MarkerHandle, so the delegate
        // gets a marker object rather than a binder.
        MarkerDelegate markerDelegate = BinderHelper.asInterface(in.readStrongBinder());
        MarkerHandle marker = new MarkerHandle(markerDelegate);
        // The cast requires this stub to be an InfoWindowAdapter; any other subclass throws
        // ClassCastException here.
        IObjectWrapper contentWrapped = ObjectWrapper.wrap(((InfoWindowAdapter) this).delegate.getInfoWindow(marker));

        // The exception header goes before the result, in the order Binder replies are read back.
        out.writeNoException();
        ParcelHelper.writeStrongInterface(out, contentWrapped);

        return true;
      }

      case 2: {
        MarkerDelegate markerDelegate = BinderHelper.asInterface(in.readStrongBinder());
        MarkerHandle marker = new MarkerHandle(markerDelegate);
        IObjectWrapper contentWrapped = ObjectWrapper.wrap(((InfoWindowAdapter) this).delegate.getInfoContents(marker));

        out.writeNoException();
        ParcelHelper.writeStrongInterface(out, contentWrapped);

        return true;
      }

      default:
        return false;
    }
  }
}
