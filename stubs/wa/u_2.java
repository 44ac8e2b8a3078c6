// Stand-in for Firebase Messaging's Metadata: the app's default sender id.
package wa;

import ba.e_2;

public class u_2 {

	public static String c(e_2 app) {
		return app.senderId;
	}
}
