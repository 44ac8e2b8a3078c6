// Stand-in for the maps SDK's IOnCameraIdleListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnCameraIdleListener extends IInterface {
}
