// Stand-in for the React Native map library's AndroidCallbackEvent: a payload answering one callback id.
package hc;

import com.facebook.react.bridge.WritableMap;

public class b_2 {

	public final Object view;
	public final WritableMap payload;
	public final String callbackId;

	public b_2(Object view, WritableMap payload, String callbackId) {
		this.view = view;
		this.payload = payload;
		this.callbackId = callbackId;
	}
}
