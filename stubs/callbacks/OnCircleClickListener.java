// Stand-in for the maps SDK's IOnCircleClickListener binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface OnCircleClickListener extends IInterface {
}
