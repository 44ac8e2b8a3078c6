// Stand-in for the Mapbox bindgen Expected: holds either an error or a value.
package com.mapbox.bindgen;

public class Expected<E, V> {

	private final E error;
	private final V value;

	public Expected(E error, V value) {
		this.error = error;
		this.value = value;
	}

	public boolean isError() {
		return error != null;
	}

	public boolean isValue() {
		return error == null;
	}

	public E getError() {
		return error;
	}

	public V getValue() {
		return value;
	}

	public interface Transformer<T, R> {
		R invoke(T input);
	}

	public interface Action<T> {
		void run(T input);
	}
}
