// Stand-in for the maps SDK's IOnMapClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMapClickListener extends IInterface {
}
