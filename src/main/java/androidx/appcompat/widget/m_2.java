package androidx.appcompat.widget;

import com.facebook.react.ReactNativeHost;

import java.util.ArrayList;

/**
 * One class merged from two at build time. With (host, config) it is the package list that
 * autolinking generates: the React Native libraries linked into the app, none of which this
 * project holds, so i() starts empty. With an int it is a holder of two values, q and r.
 */
public final class m_2 {

	public Object q;
	public Object r;

	public m_2(int kind) {
	}

	public m_2(ReactNativeHost host, Object config) {
	}

	/** The autolinked packages; the caller appends its own. */
	public final ArrayList i() {
		return new ArrayList();
	}
}
