// Stand-in for the maps SDK's ICancelableCallback binder interface (its calls are not used here).
package callbacks;

import android.os.IInterface;

public interface CancelableCallback extends IInterface {
}
