// Stand-in for the React Native animation library's view hierarchy manager: drops a view.
package fd;

import android.view.View;
import com.facebook.react.uimanager.NativeViewHierarchyManager;

public class d extends NativeViewHierarchyManager {

	public void f(View view) {
		views.remove(view.getId());
	}
}
