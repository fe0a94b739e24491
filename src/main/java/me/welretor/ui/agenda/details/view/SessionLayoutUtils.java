package me.welretor.ui.agenda.details.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import me.welretor.R;
import me.welretor.api.impl.util.DateUtils;
import me.welretor.api.model.v2.dto.AgendaDTO;

/**
 * Various layout utilities used for Session Details pages.
 */
public class SessionLayoutUtils {
	private static final int COUNTDOWN_NORMAL_TEXT_SIZE = 24;
	private static final int MILLISECOND_INTERVAL = 1000;
	
	/**
	 * Puts position 0 at offset px from the list top. Skips the call when position 0 already
	 * sits there.
	 */
	public static void moveListViewToOffset(ListView listview, int offset) {
		if (listview != null && listview.getChildCount() != 0) {
			View childView = listview.getChildAt(0);
			if ( listview.getFirstVisiblePosition() != 0 || childView.getTop() != offset ) {
				listview.setSelectionFromTop(0,  offset);
			}
		}
	}
	
	public static int getFirstListItemOffset(ListView listview) {
		if (listview != null && listview.getChildCount() != 0 && listview.getFirstVisiblePosition() == 0) {
			View childView = listview.getChildAt(0);
			return childView.getTop();
		}
		// Integer.MIN_VALUE means no offset: the list is empty or position 0 is scrolled away.
		return Integer.MIN_VALUE;
	}
	

	/**
	 * Given {@link TextView} will show a countdown if the session hasn't started yet,
	 * otherwise whether the session is happening now or has ended.
	 */
	public static void setTimingCounterForActivityTab(final TextView countdownTimerText, AgendaDTO item, final Context context) {
		// A timer that an earlier call started on this view stops, so that only this call writes to it.
		if (countdownTimerText.getTag() instanceof CountDownTimer) {
			((CountDownTimer) countdownTimerText.getTag()).cancel();
		}
		countdownTimerText.setTag(null);
		Date currentTime = new Date();
		final Date sessionStartTime = item.getItem().getStartDate();
		
		// Exactly at the start time the session counts as happening now, and so it does exactly at
		// the end time.
		if (currentTime.before(sessionStartTime)) {
			// only shows a timer if session hasn't started yet
			
			// setup counter for the time left before session starts
			long timeDifference = sessionStartTime.getTime() - currentTime.getTime();
			// Ticks once a second until the start time, then switches to happening now. For
			// example, 90 s before start gives about 90 ticks.
			final CountDownTimer countDownTimer = new CountDownTimer(timeDifference, MILLISECOND_INTERVAL) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (countdownTimerText != null && context != null) {
						countdownTimerText.setText(DateUtils.getClockTimeFromMillisRemaining(millisUntilFinished, context.getResources()));
					} else {
						// Both are final, so a null here cancels on the first tick.
						cancel();
					}
				}

				@Override
				public void onFinish() {
					if (countdownTimerText != null) {
						countdownTimerText.setText(R.string.happening_now);
						countdownTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, COUNTDOWN_NORMAL_TEXT_SIZE);
					}
				}
			};
			// The timer stops when the view leaves the window, as it does when the screen is closed.
			countdownTimerText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					countDownTimer.cancel();
					v.removeOnAttachStateChangeListener(this);
				}
			});
			countdownTimerText.setTag(countDownTimer);
			countDownTimer.start();

		} else if (currentTime.after(item.getItem().getEndDate())) {
			// session has ended
			countdownTimerText.setText(R.string.session_has_ended);
			countdownTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, COUNTDOWN_NORMAL_TEXT_SIZE);
			
		} else {
			// session is currently happening right now
			countdownTimerText.setText(R.string.happening_now);
			countdownTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, COUNTDOWN_NORMAL_TEXT_SIZE);
		}
	}
}
