// Stand-in for the maps SDK's IOnCameraChangeListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnCameraChangeListener extends IInterface {
}
