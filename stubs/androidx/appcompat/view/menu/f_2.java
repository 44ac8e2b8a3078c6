// Stand-in for appcompat's MenuBuilder (R8 name f_2): the menu's items, and q = performItemAction.
package androidx.appcompat.view.menu;

import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
	public final List<MenuItem> items = new ArrayList<>();
	public MenuItem.OnMenuItemClickListener callback;
	public boolean closed;

	public int size() {
		return items.size();
	}

	public MenuItem getItem(int i) {
		return items.get(i);
	}

	// A missing or disabled item does nothing. Flag 4 keeps the menu open when the item opens a submenu.
	public boolean q(MenuItem item, j_2 presenter, int flags) {
		if (item == null || !item.isEnabled()) {
			return false;
		}
		boolean invoked = callback != null && callback.onMenuItemClick(item);
		if (!item.hasSubMenu() || (flags & 4) == 0) {
			closed = true;
		}
		return invoked;
	}
}
