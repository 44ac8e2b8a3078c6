// Stand-in for react-native-share's merged social share handlers (Facebook, Twitter, ...), one per variant.
package share;

import com.facebook.react.bridge.ReactApplicationContext;

public class SocialShareHandler extends ShareHandler {

	public final int variant;

	public SocialShareHandler(ReactApplicationContext context, int variant) {
		super(context);
		this.variant = variant;
	}
}
