// Stand-in for the maps SDK's IOnPolylineClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnPolylineClickListener extends IInterface {
}
