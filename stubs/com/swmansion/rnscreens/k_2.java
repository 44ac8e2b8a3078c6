// Stand-in for the React Native screens library's search bar view: its close handler.
package com.swmansion.rnscreens;

public class k_2 {

	public boolean closed;

	public static void f(k_2 searchBar) {
		searchBar.closed = true;
	}
}
