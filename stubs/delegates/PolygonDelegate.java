// Stand-in for the maps SDK's IPolygonDelegate binder interface (its calls are not used here).
package delegates;

import android.os.IInterface;

public interface PolygonDelegate extends IInterface {
}
