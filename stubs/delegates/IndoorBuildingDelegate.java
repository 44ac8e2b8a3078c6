// Stand-in for the maps SDK's IIndoorBuildingDelegate binder interface (its calls are not used here).
package delegates;

import android.os.IInterface;

public interface IndoorBuildingDelegate extends IInterface {
}
