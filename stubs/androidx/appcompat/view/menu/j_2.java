// Stand-in for appcompat's MenuPresenter (R8 name j_2): d/i expand or collapse an item's action view, e initializes for a menu.
package androidx.appcompat.view.menu;

import android.content.Context;

public interface j_2 {
	boolean d(h_2 item);

	void e(Context context, f_2 menu);

	boolean i(h_2 item);
}
