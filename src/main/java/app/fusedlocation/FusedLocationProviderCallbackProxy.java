package app.fusedlocation;

import android.os.IBinder;

import app.binder.BaseBinderProxy;

/** Proxy for the FusedLocationProviderCallback interface. */
public final class FusedLocationProviderCallbackProxy extends BaseBinderProxy implements FusedLocationProviderCallback {
  /**
   * The descriptor must match the one FusedLocationProviderCallbackStub is built with.
   */
  public FusedLocationProviderCallbackProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback", 5);
  }
}
