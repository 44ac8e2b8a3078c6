// Stand-in for the maps SDK's IOnInfoWindowLongClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnInfoWindowLongClickListener extends IInterface {
}
