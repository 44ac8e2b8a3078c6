// Stand-in for Material's TextInputLayout: only a nested listener interface used as a marker.
package com.google.android.material.textfield;

/**
 * Extends nothing here, while Material's TextInputLayout is a LinearLayout.
 */
public class TextInputLayout {

	public interface f_2 {
	}
}
