// Stand-in for react-native-share's merged app share handlers (WhatsApp, Instagram, ...), one per variant.
package share;

import com.facebook.react.bridge.ReactApplicationContext;

public class AppShareHandler extends ShareHandler {

	public final int variant;
	public final int option;

	public AppShareHandler(ReactApplicationContext context, int variant) {
		this(context, variant, 0);
	}

	public AppShareHandler(ReactApplicationContext context, int variant, int option) {
		super(context);
		this.variant = variant;
		this.option = option;
	}
}
