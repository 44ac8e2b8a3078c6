// Stand-in for the React Native map library's shape source (RNMBXShapeSource): its manager and callback error.
package fc;

public class h_2 {

	public final EventEmitter z = new EventEmitter();

	public void o(String callbackId, String error, String method) {
	}
}
