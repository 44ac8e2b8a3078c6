// Stand-in for Firebase Messaging's lifecycle callbacks: logging a notification open.
package wa;

import android.content.Intent;

public class m_2 {

	/**
	 * The body is empty and logs nothing, whereas Firebase Messaging records the notification open
	 * that the intent carries.
	 */
	public static void a(Intent intent) {
	}
}
