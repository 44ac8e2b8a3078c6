// Stand-in for the info part of a third-party request (library not identified): its id.
package requests;

public class RequestInfo {

	private final String id;

	public RequestInfo(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}
}
