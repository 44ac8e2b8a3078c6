// Stand-in for react-native-share's ShareIntent, the base of its per-app share handlers.
package share;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ShareHandler {

	public final ReactApplicationContext context;

	protected ShareHandler(ReactApplicationContext context) {
		this.context = context;
	}
}
