package me.welretor.api.impl.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;

import org.xml.sax.SAXException;

/**
 * Date parsing and formatting helpers for server timestamps.
 */
public class DateUtils
{
    private static final String TAG = LogUtils.getTag(DateUtils.class);

    /**
     * Formatter for a clock-like time (without a date).  This time is always output in
     * the UTC time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat CLOCK_FORMAT =
        new SimpleDateFormat("HH:mm:ss");
    static {
        // UTC keeps a millisecond duration free of any local offset. For example, 3,723,000 ms
        // prints as "01:02:03".
        CLOCK_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
	
	/**
	 * Both parse formatters take dates without an offset. Each parse method sets the zone before
	 * parsing, so the zone applies only to that call.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	public static Date parseDate(String date) throws SAXException
	{
		try
		{
		    // The input is read as Pacific wall-clock time. The calendar below keeps the same
		    // instant, so the result equals d.
		    DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
		    Date d = DATE_FORMAT.parse(date);
		    GregorianCalendar gv = new GregorianCalendar(TimeZone.getTimeZone("America/Los_Angeles"));
		    gv.setTimeInMillis(d.getTime());
		    Date gd = gv.getTime();
			return gd;
		}
		catch (ParseException e)
		{
		    CrashReportUtils.reportException(e);
			Log.e(TAG, e.getMessage(), e);
			throw new SAXException(e.getMessage());
		}
	}
	/**
	 * Expects "/Date(ms±hhmm)/". For "/Date(1400000000123-0700)/" the time is 1400000000000 ms
	 * (milliseconds truncated) and the offset is -700, which becomes -7 hours.
	 */
	public static Date parseDateJSON(String date) throws SAXException
	{
		date = date.replace("/", "");
		date = date.replace("Date(", "");
		date = date.replace(")", "");

		try
		{
			// The epoch milliseconds run up to the offset's sign (or the end when there is no
			// offset), so dates before September 2001 with only 12 digits parse too.
			int offsetStart = Math.max(date.lastIndexOf('+'), date.lastIndexOf('-'));
			if (offsetStart <= 0) offsetStart = date.length();
			long time = Long.parseLong(date.substring(0, offsetStart)) / 1000 * 1000;

			int offsetDays = 0;
			try
			{
				// A missing or unparsable offset is ignored and stays 0.
				offsetDays = Integer.parseInt(date.substring(offsetStart, offsetStart + 5));
			}
			catch (Exception ex)
			{

			}
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(time);
			
			// Only whole hours are applied, because integer division drops the minutes. "+0530"
			// adds 5 hours.
			cal.add(Calendar.HOUR_OF_DAY, offsetDays / 100);

			cal.add(Calendar.MINUTE, 0);

			Date ret = cal.getTime();

			return ret;

		}
		catch (Exception ex)
		{
		    CrashReportUtils.reportException(ex);
			ex.printStackTrace();
			throw new SAXException(ex.getMessage());
		}
	}

	public static Date parseUTCDate(String date) throws SAXException
	{
		try
		{
			// The input is read as UTC. The default-zone calendar below does not change the
			// instant.
			UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = UTC_DATE_FORMAT.parse(date);

			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			cal.setTimeInMillis(d.getTime());
			
			Date ret = cal.getTime();

			return ret;
		}
		catch (ParseException e)
		{
			CrashReportUtils.reportException(e);
			e.printStackTrace();
			throw new SAXException(e.getMessage());
		}
	}
	
	/**
	 * Converts a date found on the server, interpreted as Pacific time, to a
	 * local date by applying the Pacific and local offsets from UTC.
	 * 
	 * @param serverDate The server date, interpreted as Pacific time
	 * @return The adjusted local date
	 */
	public static Date convertToLocal( Calendar serverDate )
	{
		System.out.println("DateUtils.convertToLocal() Server date ["+serverDate+"]");
        Date date = serverDate.getTime();
        
        System.out.println("DateUtils.convertToLocal() Input in PST date ["+date+"]");
        
        // Calculate the PST offset.  This will change based on DST
        long msFromEpochGmt = date.getTime();
        // The offset depends on the date, so DST is honoured. It is -28,800,000 ms in winter and
        // -25,200,000 ms in summer.
        int offsetPSTFromUTC = TimeZone.getTimeZone("America/Los_Angeles").getOffset(msFromEpochGmt);
        
        Calendar localCal = Calendar.getInstance(TimeZone.getDefault());
        Date localDate = localCal.getTime();
        
        long msLocalFromEpochGmt = localDate.getTime();
    	// The local offset is taken at the current time, not at the server date.
    	int offsetLocalFromUTC = TimeZone.getDefault().getOffset(msLocalFromEpochGmt);
    	System.out.println("DateUtils.convertToLocal() Offset Local is "+offsetLocalFromUTC);
    	
    	localCal.setTime(date);
    	// Remove the PST offset to get from Pacific time to UTC
        localCal.add(Calendar.MILLISECOND, -offsetPSTFromUTC);
        // Add the local offset if we need to, to convert from UTC servertime to local time
        localCal.add(Calendar.MILLISECOND, offsetLocalFromUTC);
        
        System.out.println("DateUtils.convertToLocal() Created local cal with date ["+localCal.getTime()+"]");
        
        return localCal.getTime();
	}
	
	/**
	 * A full day or more yields a day string. For example, 1.5 days gives daysLeft 1, which yields
	 * "one day". Under a day, the remainder prints as HH:mm:ss, so 86,399,999 ms prints
	 * "23:59:59".
	 */
	public static CharSequence getClockTimeFromMillisRemaining( long millisUntilFinished, Resources resources )
	{
        Date timeLeft = new Date(millisUntilFinished);
        final int dayInMillis = 1000 * 60 * 60 * 24;
        int daysLeft = (int) (millisUntilFinished / dayInMillis);
        
        if (daysLeft == 1)
        {
            return resources.getString(R.string.one_day);
        }
        else if (daysLeft > 1)
        {
            return resources.getString(R.string.x_days, daysLeft);
        }
        else
        {
            return DateUtils.CLOCK_FORMAT.format(timeLeft);
        }
       
	}

}
