// Stand-in for the maps SDK's IOnCameraMoveListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnCameraMoveListener extends IInterface {
}
