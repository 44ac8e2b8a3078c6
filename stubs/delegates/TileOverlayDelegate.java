// Stand-in for the maps SDK's ITileOverlayDelegate binder interface (its calls are not used here).
package delegates;

import android.os.IInterface;

public interface TileOverlayDelegate extends IInterface {
}
