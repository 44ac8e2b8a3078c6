// Stand-in for the maps SDK's IOnMyLocationChangeListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMyLocationChangeListener extends IInterface {
}
