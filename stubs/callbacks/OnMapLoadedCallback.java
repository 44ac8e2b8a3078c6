// Stand-in for the maps SDK's IOnMapLoadedCallback binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMapLoadedCallback extends IInterface {
}
