// Stand-in for the maps SDK's ICircleDelegate binder interface (its calls are not used here).
package delegates;

import android.os.IInterface;

public interface CircleDelegate extends IInterface {
}
