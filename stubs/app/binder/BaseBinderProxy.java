// Stand-in for play services' internal AIDL proxy base (merged copies; the int is the merged class id).
package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseBinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    /**
     * classId is neither stored nor used here.
     */
    public BaseBinderProxy(IBinder remote, String descriptor, int classId) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public IBinder asBinder() {
        return remote;
    }

    /**
     * A new Parcel that already holds the interface token.
     */
    protected Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Transacts and reads the exception header. data is recycled; the caller recycles the reply.
     * A RemoteException comes back as a RuntimeException, since the interfaces declare none.
     */
    protected Parcel transactWithReply(Parcel data, int code) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            reply.recycle();
            throw e.rethrowAsRuntimeException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected void transactWithoutResult(Parcel data, int code) {
        transactWithReply(data, code).recycle();
    }

    /**
     * A one-way call: no reply, data is recycled.
     */
    protected void transactOneway(Parcel data, int code) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }
}
