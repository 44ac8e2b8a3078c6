// Stand-in for the maps SDK's IMarkerDelegate binder interface (its calls are not used here).
package delegates;

import android.os.IInterface;

public interface MarkerDelegate extends IInterface {
}
