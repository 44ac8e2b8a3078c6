// Stand-in for the maps SDK's IMapFragmentDelegate binder interface (its calls are not used here).
package delegates;

import android.os.IInterface;

public interface MapFragmentDelegate extends IInterface {
}
