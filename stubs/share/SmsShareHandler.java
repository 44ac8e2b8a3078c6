// Stand-in for react-native-share's SmsShare handler.
package share;

import com.facebook.react.bridge.ReactApplicationContext;

public class SmsShareHandler extends ShareHandler {

	public SmsShareHandler(ReactApplicationContext context) {
		super(context);
	}
}
