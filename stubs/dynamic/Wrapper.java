// Stand-in for the Play services IObjectWrapper: a binder interface that carries an object across a call.
package dynamic;

import android.os.IInterface;

public interface Wrapper extends IInterface {
}
