// Stand-in for the React Native animation library's AnimationsManager: view states, tag lookups and removal.
package fd;

import android.view.View;
import android.view.ViewGroup;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class a_2 {

	public enum a_3 {
		Appearing, Disappearing, Layout, Inactive, ToRemove
	}

	public NativeViewHierarchyManager a = new NativeViewHierarchyManager();
	public final Map<Integer, a_3> c = new HashMap<>();
	public final Map<Integer, View> d = new HashMap<>();
	public Set<Integer> e;

	public void a(View view, Set<Integer> toRemove) {
		toRemove.remove(view.getId());
		d.remove(view.getId());
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
