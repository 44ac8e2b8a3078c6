/*
 * Sends FusedLocationProviderCallback events to a remote binder without reading any reply. The
 * codes and the StatusResult encoding must stay in step with
 * FusedLocationProviderCallbackStub.dispatchTransaction, which reads them on the receiving side.
 */
package app.fusedlocation;

import android.os.IBinder;
import android.os.Parcel;

import app.binder.BaseBinderProxy;
import delegates.ParcelHelper;

/** Proxy for the FusedLocationProviderCallback interface. */
public final class FusedLocationProviderCallbackProxy extends BaseBinderProxy implements FusedLocationProviderCallback {
  public FusedLocationProviderCallbackProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback", 5);
  }

  /** One-way code 1 with the StatusResult. */
  @Override
  public void onStatusResult(StatusResult statusResult) {
    final Parcel data = obtainData();
    ParcelHelper.writeTypedObject(data, statusResult);
    transactOneway(data, 1);
  }

  /** One-way code 2 with no data. */
  @Override
  public void onRemoved() {
    transactOneway(obtainData(), 2);
  }
}
