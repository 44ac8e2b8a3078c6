// Stand-in for the maps SDK's IOnCameraMoveStartedListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnCameraMoveStartedListener extends IInterface {
}
