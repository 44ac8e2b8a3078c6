// Stand-in for appcompat's DropDownListView (R8 name m0_2): the list a menu popup shows.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ListView;

public class m0_2 extends ListView {
	public m0_2(Context context) {
		super(context);
	}
}
