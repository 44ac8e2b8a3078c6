// Stand-in for Firebase components' ComponentFactory, under its obfuscated name.
package ga;

public interface d<T> {
	T b(u_2 container);
}
