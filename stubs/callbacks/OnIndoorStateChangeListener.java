// Stand-in for the maps SDK's IOnIndoorStateChangeListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnIndoorStateChangeListener extends IInterface {
}
