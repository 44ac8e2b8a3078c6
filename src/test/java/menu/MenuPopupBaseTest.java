/*
 * Checks MenuPopupBase's static helpers and its item-click handling, using f_2 menus of
 * Robolectric menu items shown through e_2 adapters. width() measures one row on its own, so
 * measureItemWidth can be compared with the widest single row. Plain and Cascading are no-op
 * subclasses that let onItemClick run on a direct MenuPopupBase subclass and on a b_2 subclass.
 * menu.closed and the callback list show what f_2.q did for each click.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.b_2;
import androidx.appcompat.view.menu.e_2;
import androidx.appcompat.view.menu.f_2;
import androidx.appcompat.widget.m0_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboSubMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuPopupBaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static MenuItem item(String title) {
        RoboMenuItem item = new RoboMenuItem();
        item.setTitle(title);
        return item;
    }

    private static int width(String title) {
        // The row comes from e_2.getView; the ListView only lends its context.
        View row = new e_2(menu(item(title))).getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        // Both specs 0 mean UNSPECIFIED, so the row takes the natural width of its text.
        row.measure(0, 0);
        return row.getMeasuredWidth();
    }

    private static f_2 menu(MenuItem... items) {
        f_2 menu = new f_2();
        // Items go straight into the f_2 item list, and no callback is set until a test sets one.
        for (MenuItem item : items) menu.items.add(item);
        return menu;
    }

    @Test
    public void measureItemWidthGivesTheWidestRowUpToTheCap() {
        e_2 adapter = new e_2(menu(item("ab"), item("a much longer title"), item("abc")));
        int widest = width("a much longer title");
        assertTrue(widest > width("abc"));

        // A cap above the widest row gives that row's width, a cap below it gives the cap itself,
        // and an empty menu gives 0.
        assertEquals(widest, MenuPopupBase.measureItemWidth(adapter, context, widest + 1));
        assertEquals(widest - 1, MenuPopupBase.measureItemWidth(adapter, context, widest - 1));
        assertEquals(0, MenuPopupBase.measureItemWidth(new e_2(menu()), context, 100));
    }

    @Test
    public void hasVisibleIconsCountsOnlyVisibleItemsWithAnIcon() {
        // This item has an icon but is hidden, so it must not count.
        MenuItem hidden = item("hidden").setIcon(new ColorDrawable()).setVisible(false);
        assertFalse(MenuPopupBase.hasVisibleIcons(menu(item("plain"), hidden)));
        assertTrue(MenuPopupBase.hasVisibleIcons(menu(hidden, item("icon").setIcon(new ColorDrawable()))));
    }

    @Test
    public void onItemClickPerformsTheRowItemAndOnlyTheCascadingPopupStaysOpenForASubmenu() {
        List<MenuItem> clicked = new ArrayList<>();
        MenuItem sub = item("sub");
        ((RoboMenuItem) sub).setSubMenu(new RoboSubMenu());
        f_2 menu = menu(item("first"), sub);
        menu.callback = i -> clicked.add(i);
        ListView list = new ListView(context);
        list.setAdapter(new e_2(menu));

        // Position 1 on a list without headers is the submenu item; the callback receives it and
        // the menu stays open, which f_2.q allows only with flag 4.
        new Cascading().onItemClick(list, null, 1, 1);
        assertSame(sub, clicked.get(0));
        assertFalse(menu.closed);

        // A header row shifts the positions, and the list then wraps the menu adapter.
        list = new ListView(context);
        list.addHeaderView(new View(context));
        list.setAdapter(new e_2(menu));
        // With one header, position 2 maps to item 1, the same submenu item, and this time the
        // menu closes.
        new Plain().onItemClick(list, null, 2, 2);
        assertSame(sub, clicked.get(1));
        assertTrue(menu.closed);
    }

    /**
     * Every abstract method is a no-op, so only MenuPopupBase's own onItemClick does anything.
     */
    static class Plain extends MenuPopupBase {
        @Override public void dismiss() {}
        @Override public m0_2 getListView() { return null; }
        @Override public boolean isShowing() { return false; }
        @Override public void show() {}
        @Override public void setForceShowIcon(boolean z) {}
        @Override public void setGravity(int i) {}
        @Override public void setAnchorView(View view) {}
        @Override public void setHorizontalOffset(int i) {}
        @Override public void setModal(boolean z) {}
        @Override public void setMenu(f_2 menu) {}
        @Override public void setOnDismissListener(PopupWindow.OnDismissListener listener) {}
        @Override public void setVerticalOffset(int i) {}
    }

    /**
     * The same no-ops on a b_2 subclass, to exercise its click path.
     */
    static class Cascading extends b_2 {
        @Override public void dismiss() {}
        @Override public m0_2 getListView() { return null; }
        @Override public boolean isShowing() { return false; }
        @Override public void show() {}
        @Override public void setForceShowIcon(boolean z) {}
        @Override public void setGravity(int i) {}
        @Override public void setAnchorView(View view) {}
        @Override public void setHorizontalOffset(int i) {}
        @Override public void setModal(boolean z) {}
        @Override public void setMenu(f_2 menu) {}
        @Override public void setOnDismissListener(PopupWindow.OnDismissListener listener) {}
        @Override public void setVerticalOffset(int i) {}
    }
}
