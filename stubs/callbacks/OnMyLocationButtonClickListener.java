// Stand-in for the maps SDK's IOnMyLocationButtonClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMyLocationButtonClickListener extends IInterface {
}
