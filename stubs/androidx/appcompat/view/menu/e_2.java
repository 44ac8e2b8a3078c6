// Stand-in for appcompat's MenuAdapter (R8 name e_2): one row per item of its menu q, showing the item's title.
package androidx.appcompat.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class e_2 extends BaseAdapter {
	public f_2 q;

	public e_2(f_2 menu) {
		q = menu;
	}

	@Override
	public int getCount() {
		return q.size();
	}

	@Override
	public Object getItem(int position) {
		return q.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(parent.getContext());
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setText(q.getItem(position).getTitle());
		return view;
	}
}
