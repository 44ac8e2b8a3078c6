// Stand-in for appcompat's SearchView: only its OnCloseListener.
package androidx.appcompat.widget;

public class SearchView {

	public interface l_2 {
		boolean d();
	}
}
