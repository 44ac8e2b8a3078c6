// Stand-in for the React Native screens library's CustomSearchView: its close listener and back-press overrider.
package id;

import androidx.appcompat.widget.SearchView;

public class a_2 {

	public SearchView.l_2 A0;
	public final d C0 = new d();
}
