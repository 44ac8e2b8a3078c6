// Stand-in for Firebase's Provider.
package qa;

public interface a_2<T> {
	T get();
}
