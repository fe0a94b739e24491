// Stand-in for the Helpshift support SDK's logger (com.helpshift.Log): writes to the Android log.
package com.helpshift;

public class Log {

	public static int e(String tag, String message, Throwable throwable) {
		return android.util.Log.e(tag, String.valueOf(message), throwable);
	}
}
