/*
 * Converts dates to and from ISO-8601 text. toDate rewrites matched input into one fixed shape,
 * exactly three fraction digits and a +hhmm offset, so that a single SimpleDateFormat can parse
 * it.
 */
package me.welretor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO-8601 text: written in UTC with millis ("2024-05-01T09:00:00.000Z"); read with or without
 * millis and with "Z", "+hh:mm", "+hhmm" or no zone (no zone is UTC).
 */
public class ISO8601 {
	private static final Pattern PATTERN = Pattern.compile("(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(\\.\\d+)?(Z|[+-]\\d\\d:?\\d\\d)?");

	private static SimpleDateFormat createFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String now() {
		return fromDate(new Date());
	}

	public static String fromDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	public static Date toDate(String text) throws ParseException {
		Matcher matcher = PATTERN.matcher(text.trim());
		if (!matcher.matches()) {
			throw new ParseException("Not an ISO-8601 date: " + text, 0);
		}
		// The fraction is padded or cut to three digits: ".5" becomes ".500", ".123456" becomes
		// ".123", and a missing fraction becomes ".000".
		String millis = matcher.group(2) == null ? ".000" : (matcher.group(2) + "00").substring(0, 4);
		String zone = matcher.group(3);
		if (zone == null || zone.equals("Z")) {
			zone = "+0000";
		}
		// An offset such as "+05:30" loses its colon, because the Z pattern reads +hhmm.
		return createFormat().parse(matcher.group(1) + millis + zone.replace(":", ""));
	}
}
