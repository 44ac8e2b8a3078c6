// Stand-in for the maps SDK's IGroundOverlayDelegate binder interface (its calls are not used here).
package delegates;

import android.os.IInterface;

public interface GroundOverlayDelegate extends IInterface {
}
