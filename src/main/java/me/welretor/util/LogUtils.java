/*
 * Tags are cut to Android's 23-character limit; CloudConfigFileManager gives
 * "welretor_CloudConfigFil".
 */
package me.welretor.util;

public class LogUtils {
	private static final String PREFIX = "welretor_";
	private static final int MAX_TAG_LENGTH = 23;

	public static String getTag(Class<?> cls) {
		String tag = PREFIX + cls.getSimpleName();
		return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
	}
}
