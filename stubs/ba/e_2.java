// Stand-in for Firebase's FirebaseApp: its persistence key and sender id.
package ba;

public class e_2 {

	private final String name;
	public final String senderId;

	public e_2(String name, String senderId) {
		this.name = name;
		this.senderId = senderId;
	}

	public String f() {
		return name;
	}
}
