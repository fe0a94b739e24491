package me.welretor.api.impl.util;

/**
 * A route url that cannot be read.
 */
public class MalformedDDUrlException extends Exception {
}
