// Stand-in for a third-party request object (library not identified): it carries a RequestInfo.
package requests;

public class Request {

	private final RequestInfo info;

	public Request(RequestInfo info) {
		this.info = info;
	}

	public RequestInfo info() {
		return info;
	}
}
