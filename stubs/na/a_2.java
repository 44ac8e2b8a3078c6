// Stand-in for Firebase's Event: a typed payload.
package na;

public class a_2<T> {

	public final T payload;

	public a_2(T payload) {
		this.payload = payload;
	}
}
