/*
 * Base for parsers whose replies carry a supplement: subclasses implement parse and decode the
 * stream through parseJson with the v2 Gson.
 */
package me.welretor.api.impl.json.parsers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import me.welretor.api.impl.base.SupplementalResponse;
import me.welretor.api.services.ResponseException;

/**
 * Parser for replies that carry a "Supplement" beside the value.
 */
public abstract class BaseSupplementalJsonParser<T, S> extends BaseJsonParser<T> {

	@Override
	public abstract SupplementalResponse<T, S> parse(InputStream stream) throws ResponseException;

	/**
	 * Reads the stream as UTF-8 text. The Type must describe a SupplementalResponse with matching
	 * type arguments, because the result is not checked against it. Closing the stream is left to
	 * the caller.
	 */
	protected SupplementalResponse<T, S> parseJson(InputStream data, Type instance) {
		return gsonV2.fromJson(new InputStreamReader(data, Charset.forName("UTF-8")), instance);
	}
}
