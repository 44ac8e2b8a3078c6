// Stand-in for appcompat's MenuItemImpl (R8 name h_2); only the type is used here.
package androidx.appcompat.view.menu;

public final class h_2 {
}
