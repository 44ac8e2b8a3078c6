// Stand-in for the maps SDK's IOnMarkerClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMarkerClickListener extends IInterface {
}
