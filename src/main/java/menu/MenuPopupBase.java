/*
 * Base class for menu popups. Its static helpers size a popup to its widest adapter row and check
 * whether any visible item has an icon. onItemClick unwraps a HeaderViewListAdapter to reach the
 * e_2 adapter. It then calls q on that adapter's q field with the clicked item, this popup, and 4
 * for b_2 subclasses or 0 otherwise. The j_2 methods d, e and i do nothing and return false where
 * a result is needed; subclasses supply the setters and Popup methods.
 */
package menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.b_2;
import androidx.appcompat.view.menu.e_2;
import androidx.appcompat.view.menu.f_2;
import androidx.appcompat.view.menu.h_2;
import androidx.appcompat.view.menu.j_2;

public abstract class MenuPopupBase implements Popup, j_2, AdapterView.OnItemClickListener {
    // Width of the widest item view, capped at maxAllowedWidth.
    public static int measureItemWidth(e_2 adapter, Context context, int maxAllowedWidth) {
        // UNSPECIFIED, so each row reports its natural width, unconstrained by any parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int maxWidth = 0;
        View view = null;
        FrameLayout frameLayout = null;
        // A recycled view is reused only while consecutive rows share a view type; a type change
        // drops it so getView builds a fresh one.
        int itemType = 0;
        for (int i = 0; i < count; i++) {
            int itemViewType = adapter.getItemViewType(i);
            if (itemViewType != itemType) {
                view = null;
                itemType = itemViewType;
            }
            // A single FrameLayout is made lazily, only as the parent passed to getView, so an
            // empty adapter creates none.
            if (frameLayout == null) frameLayout = new FrameLayout(context);
            view = adapter.getView(i, view, frameLayout);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = view.getMeasuredWidth();
            // Stops at the first row that reaches the cap; with a cap of 300 and widths 120 then
            // 340, it returns 300 without measuring further rows.
            if (measuredWidth >= maxAllowedWidth) return maxAllowedWidth;
            if (measuredWidth > maxWidth) maxWidth = measuredWidth;
        }
        // Zero when the adapter has no items.
        return maxWidth;
    }

    /**
     * True on the first item that is both visible and has a non-null icon; hidden items are
     * ignored and an empty menu gives false.
     */
    public static boolean hasVisibleIcons(f_2 menu) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() != null) return true;
        }
        return false;
    }

    public Rect anchorBounds;

    @Override
    public final boolean d(h_2 item) {
        return false;
    }

    @Override
    public final void e(Context context, f_2 menu) {}

    @Override
    public final boolean i(h_2 item) {
        return false;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        e_2 adapter;
        ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
        // The item is still read from the outer adapter, whose positions include header rows, so
        // position i matches the clicked row.
        if (listAdapter instanceof HeaderViewListAdapter) adapter = (e_2) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        else adapter = (e_2) listAdapter;
        // The third argument is 4 when this popup is a b_2 and 0 otherwise.
        adapter.q.q((MenuItem) listAdapter.getItem(i), this, this instanceof b_2 ? 4 : 0);
    }

    public abstract void setForceShowIcon(boolean z);
    public abstract void setGravity(int i);

    public abstract void setAnchorView(View view);
    public abstract void setHorizontalOffset(int i);
    public abstract void setModal(boolean z);
    public abstract void setMenu(f_2 menu);
    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);
    public abstract void setVerticalOffset(int i);
}
