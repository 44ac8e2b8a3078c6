// Stand-in for appcompat's CascadingMenuPopup (R8 name b_2): the popup that keeps its menu open when a submenu opens.
package androidx.appcompat.view.menu;

import menu.MenuPopupBase;

public abstract class b_2 extends MenuPopupBase {
}
