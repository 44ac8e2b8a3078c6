// Stand-in for the maps SDK's IPolylineDelegate binder interface (its calls are not used here).
package delegates;

import android.os.IInterface;

public interface PolylineDelegate extends IInterface {
}
