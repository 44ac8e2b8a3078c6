// Stand-in for Firebase's EventHandler.
package na;

public interface b_2<T> {
	void a(a_2<T> event);
}
