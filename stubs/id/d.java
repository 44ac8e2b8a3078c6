// Stand-in for the React Native screens library's FragmentBackPressOverrider: the override flag and its callback.
package id;

import java.util.ArrayList;
import java.util.List;

public class d {

	public boolean c;
	public final Callback b = new Callback();

	public interface Cancellable {
		void cancel();
	}

	public static class Callback {
		public final List<Cancellable> b = new ArrayList<>();
	}
}
