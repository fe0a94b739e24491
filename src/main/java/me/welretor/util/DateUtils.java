/*
 * Formats dates for display: date ranges, time ranges in a chosen zone, relative past times and
 * the time left until a date. The range methods use isSameDay and isSameYear to decide how much of
 * the end date to repeat. New SimpleDateFormat objects are made on every call and are never
 * shared.
 */
package me.welretor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Display helpers for event, session, poll and feed times.
 */
public class DateUtils {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static boolean isInPast(Date date) {
		return date.getTime() < System.currentTimeMillis();
	}

	/**
	 * "May 1, 2024", "May 1 - May 3, 2024" or "Dec 30, 2024 - Jan 2, 2025".
	 */
	public static String getEventPeriod(Date start, Date end) {
		SimpleDateFormat full = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
		// Same day is judged in the device's time zone; the year test uses a default Calendar,
		// which also uses the device's zone.
		if (isSameDay(start, end, TimeZone.getDefault())) {
			return full.format(start);
		}
		SimpleDateFormat first = isSameYear(start, end) ? new SimpleDateFormat("MMM d", Locale.getDefault()) : full;
		return first.format(start) + " - " + full.format(end);
	}

	/**
	 * "Wed, May 1 9:00 AM - 10:30 AM" in the given time zone (null: the device's zone); a period over
	 * several days shows both dates.
	 */
	public static String getPeriod(Date start, Date end, String timeZoneId) {
		// An id that TimeZone doesn't recognise yields GMT.
		TimeZone timeZone = timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
		SimpleDateFormat dayAndTime = new SimpleDateFormat("EEE, MMM d h:mm a", Locale.getDefault());
		SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.getDefault());
		dayAndTime.setTimeZone(timeZone);
		time.setTimeZone(timeZone);
		return dayAndTime.format(start) + " - " + (isSameDay(start, end, timeZone) ? time : dayAndTime).format(end);
	}

	public static CharSequence getFriendlyTime(Date date) {
		// The time is shown relative to now, in steps of at least a minute, for example "5 minutes
		// ago".
		return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				android.text.format.DateUtils.MINUTE_IN_MILLIS);
	}

	public static CharSequence getDisplayTimeForActivityFeed(Date date) {
		return getFriendlyTime(date);
	}

	/**
	 * The time until the date in its largest whole unit, e.g. "5 minutes", "3 hours", "2 days".
	 */
	public static String getFutureDisplayTime(Date date) {
		long left = Math.max(0, date.getTime() - System.currentTimeMillis());
		// Days start at 48 hours, so 30 hours reads "30 hours" and 50 hours reads "2 days"; 90
		// minutes reads "1 hour".
		if (left >= 2 * DAY) {
			return plural(left / DAY, "day");
		} else if (left >= HOUR) {
			return plural(left / HOUR, "hour");
		}
		// Less than a minute, or a date already past (clamped to 0), still reads "1 minute".
		return plural(Math.max(1, left / MINUTE), "minute");
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s");
	}

	private static boolean isSameDay(Date first, Date second, TimeZone timeZone) {
		// Comparing the yyyyMMdd text in one zone tells whether two times fall on the same
		// calendar day.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		day.setTimeZone(timeZone);
		return day.format(first).equals(day.format(second));
	}

	private static boolean isSameYear(Date first, Date second) {
		Calendar one = Calendar.getInstance();
		one.setTime(first);
		Calendar two = Calendar.getInstance();
		two.setTime(second);
		return one.get(Calendar.YEAR) == two.get(Calendar.YEAR);
	}
}
