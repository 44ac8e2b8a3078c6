// Stand-in for the Play services ObjectWrapper: a local binder holding one object, read back in the same process.
package dynamic;

import android.os.Binder;
import android.os.IBinder;

public final class WrappedObject<T> extends Binder implements Wrapper {
	public final T wrapped;

	public WrappedObject(T wrapped) {
		this.wrapped = wrapped;
		attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
