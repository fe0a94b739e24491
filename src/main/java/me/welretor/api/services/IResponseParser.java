/*
 * Single-method contract that turns a reply stream into a Response and raises failures as
 * ResponseException.
 */
package me.welretor.api.services;

import java.io.InputStream;

import me.welretor.api.impl.base.Response;

/**
 * Turns the body of a server reply into a Response.
 */
public interface IResponseParser<T> {
	Response<T> parse(InputStream stream) throws ResponseException;
}
