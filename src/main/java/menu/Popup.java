/*
 * Contract for a popup that can show, dismiss, report visibility and expose its list view.
 */
package menu;

import androidx.appcompat.widget.m0_2;

public interface Popup {
    void dismiss();

    m0_2 getListView();

    boolean isShowing();

    void show();
}
