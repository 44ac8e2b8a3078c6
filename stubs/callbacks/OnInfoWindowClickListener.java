// Stand-in for the maps SDK's IOnInfoWindowClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnInfoWindowClickListener extends IInterface {
}
