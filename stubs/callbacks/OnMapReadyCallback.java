// Stand-in for the maps SDK's IOnMapReadyCallback binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMapReadyCallback extends IInterface {
}
