// Stand-in for Firebase components' Qualified: a type with a qualifier annotation.
package ga;

public class t_2<T> {

	public final Class<?> qualifier;
	public final Class<T> type;

	public t_2(Class<?> qualifier, Class<T> type) {
		this.qualifier = qualifier;
		this.type = type;
	}
}
