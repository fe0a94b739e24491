/*
 * Checks profile screens as anna (account "201"): following and unfollowing ben ("202"), how that
 * shows on the server and in connection lists, and anna's own profile. open() builds whatever
 * activity an intent names, as the system would start it. names() joins first names so server
 * lists can be searched as text.
 */
package me.welretor.ui;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.User;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

public class ProfileFragmentTest extends AppTestCase {

	@Before
	public void signInAsAnna() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
	}

	@Test
	public void followAndUnfollow() throws Exception {
		Activity profile = open(ProfileDisplayFragmentActivity.createProfileActivityIntent("202", app()));
		// Waits for ben's header to load with a Follow button.
		waitFor(() -> texts(profile.findViewById(R.id.root_container)).contains("Ben Carter\nProduct Manager, Greenfield\nFollow\n"));
		Button follow = (Button) profile.findViewById(R.id.profile_follow_button);
		follow.performClick();
		waitFor(() -> "Unfollow".equals(follow.getText().toString()));
		// The server's list for "202" must now include anna.
		assertTrue(names(ServerApi.getUserFollowing("202")).contains("Anna"));
		// This list stays open while the test unfollows. It must then drop ben without being
		// reopened.
		Activity following = open(ConnectionsFragmentActivity.createConnectionsActivityIntent("201", app()));
		waitFor(() -> texts(following.findViewById(android.R.id.list)).contains("Ben Carter"));

		follow.performClick();
		waitFor(() -> "Follow".equals(follow.getText().toString()));
		assertFalse(names(ServerApi.getUserFollowing("202")).contains("Anna"));
		waitFor(() -> !texts(following.findViewById(android.R.id.list)).contains("Ben Carter"));
	}

	@Test
	public void headerStaysWithNoPosts() throws Exception {
		View profile = open(ProfileDisplayFragmentActivity.createProfileActivityIntent("202", app())).getWindow().getDecorView();
		waitFor(() -> findText(profile, "Ben Carter") != null);
		tap(profile, "Follow");
		waitFor(() -> findText(profile, "Unfollow") != null);
		// After following, the header stays and the empty-posts message still shows below it.
		assertNotNull(findText(profile, "No posts yet."));
	}

	@Test
	public void ownProfileAndConnections() throws Exception {
		Activity profile = open(ProfileDisplayFragmentActivity.createProfileActivityIntent("201", app()));
		waitFor(() -> texts(profile.findViewById(R.id.root_container)).contains("Anna Berg"));
		// Your own profile has no follow button at all.
		assertEquals(View.GONE, profile.findViewById(R.id.profile_follow_button).getVisibility());
		profile.findViewById(R.id.profile_connections_button).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		ConnectionsFragmentActivity connections = (ConnectionsFragmentActivity) open(intent);
		waitFor(() -> texts(connections.findViewById(android.R.id.list)).contains("Elena Fischer"));
		// Switching to the second tab (position 1) shows the other connection list: David Evans is
		// in it and Elena Fischer is not.
		connections.onNavigationItemSelected(1, 1);
		waitFor(() -> texts(connections.findViewById(android.R.id.list)).contains("David Evans"));
		assertFalse(texts(connections.findViewById(android.R.id.list)).contains("Elena Fischer"));
	}

	private Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/**
	 * Each first name followed by a space, for example "Anna Ben "; an empty list gives "".
	 */
	private static String names(java.util.List<User> users) {
		StringBuilder names = new StringBuilder();
		for (User user : users) {
			names.append(user.getFirstName()).append(' ');
		}
		return names.toString();
	}
}
