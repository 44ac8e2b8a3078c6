// Stand-in for the maps SDK's IOnMapPoiClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnMapPoiClickListener extends IInterface {
}
