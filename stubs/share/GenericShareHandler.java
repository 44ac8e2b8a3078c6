// Stand-in for react-native-share's GenericShare handler.
package share;

import com.facebook.react.bridge.ReactApplicationContext;

public class GenericShareHandler extends ShareHandler {

	public GenericShareHandler(ReactApplicationContext context) {
		super(context);
	}
}
