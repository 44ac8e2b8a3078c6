// Stand-in for the maps SDK's IOnMapLongClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMapLongClickListener extends IInterface {
}
