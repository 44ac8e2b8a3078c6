// Stand-in for the maps SDK's IOnMarkerDragListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMarkerDragListener extends IInterface {
}
