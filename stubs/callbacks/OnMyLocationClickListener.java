// Stand-in for the maps SDK's IOnMyLocationClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMyLocationClickListener extends IInterface {
}
