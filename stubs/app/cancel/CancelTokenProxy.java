// Stand-in for play-services-basement's internal ICancelToken proxy.
package app.cancel;

import android.os.IBinder;

import app.binder.BaseBinderProxy;

public final class CancelTokenProxy extends BaseBinderProxy implements CancelToken {
    public CancelTokenProxy(IBinder remote) {
        super(remote, "com.google.android.gms.common.internal.ICancelToken", 5);
    }

    /**
     * One-way code 2 with no arguments.
     */
    public void cancel() {
        transactOneway(obtainData(), 2);
    }
}
