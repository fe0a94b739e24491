/*
 * Holds a reply value together with a second, separately typed supplement object.
 */
package me.welretor.api.impl.base;

/**
 * A reply that carries a "Supplement" object beside its value.
 */
public class SupplementalResponse<T, S> extends Response<T> {

	private S supplement;

	public S getSupplement() {
		return supplement;
	}
}
