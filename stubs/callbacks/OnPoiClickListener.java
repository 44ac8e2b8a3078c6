// Stand-in for the maps SDK's IOnPoiClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnPoiClickListener extends IInterface {
}
