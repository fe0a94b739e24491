/*
 * Checks that session 302's detail screen gets a third, polls tab listing the session's poll. The
 * test waits for the pager as the other detail tests do, switches to page 2 and taps "Answer this
 * poll". It then checks that the started intent carries that Poll, serialized under "poll_args",
 * with id 602.
 */
package me.welretor.ui.agenda.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.api.model.v2.Poll;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class SessionPollListFragmentTest extends AppTestCase {

	@Test
	public void sessionPollsTabListsTheSessionsPoll() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		ItemDetailsFragmentActivity activity = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
				ItemDetailsFragmentActivity.createItemDetailsIntent("302", app())).setup().get();
		View root = activity.getWindow().getDecorView();
		waitFor(() -> root.findViewById(R.id.session_view_pager) != null
				&& ((ViewPager) root.findViewById(R.id.session_view_pager)).getAdapter() != null);
		ViewPager pager = (ViewPager) root.findViewById(R.id.session_view_pager);
		// Three tabs here, where a session without a poll has two.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		waitFor(() -> findText(root, "Do your apps work offline today?") != null);
		tap(root, "Answer this poll");
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals("602", ((Poll) intent.getSerializableExtra("poll_args")).getId());
	}
}
