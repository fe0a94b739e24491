/*
 * Checks the post details screen: commenting, replying with a mention, copying and deleting a
 * comment, and liking, deleting and flagging a post. Each test signs in as Anna and builds the
 * main screen in the @Before method; openPost then finds a post's card in the feed, taps it and
 * builds CheckinCommentsFragmentActivity from the started intent, setting mScreen and mList. menu
 * and the checks on mList use those fields, so they come after openPost. Results are checked both
 * on screen, through texts and find, and on the server through ServerApi.
 */
package me.welretor.ui;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.BaseFragmentTabsPagerActivity;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.views.SocialAutoCompleteTextView;

public class CheckinCommentsFragmentTest extends AppTestCase {

	/**
	 * Built before every test.
	 */
	private ActivityFeedFragmentActivity mMain;
	/**
	 * mScreen and mList stay null until openPost runs.
	 */
	private CheckinCommentsFragmentActivity mScreen;
	private ListView mList;

	@Before
	public void openFeed() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		mMain = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
	}

	/** Taps the feed card that shows the text and opens the post it leads to. */
	private void openPost(String text) throws Exception {
		ActivityFeedFragment feed = (ActivityFeedFragment) mMain.getSupportFragmentManager()
				.findFragmentByTag(BaseFragmentTabsPagerActivity.makeFragmentName(1));
		ListView list = (ListView) feed.getAbsListView();
		waitFor(() -> list.getCount() > 1);
		// find sees only shown views, so the list is moved down one row at a time until the card
		// is on screen or every position has been tried.
		for (int i = 0; find(list, text) == null && i < list.getCount(); i++) {
			list.setSelection(i);
			settle();
		}
		tapRow(list, text);
		// The tap only records the started intent under Robolectric, so the details activity is
		// built from it here.
		mScreen = Robolectric.buildActivity(CheckinCommentsFragmentActivity.class, shadowOf(mMain).getNextStartedActivity())
				.setup().get();
		mList = (ListView) mScreen.findViewById(R.id.checkin_details_listview);
		// The post's own text in the details list shows the screen has loaded.
		waitFor(() -> find(mList, text) != null);
	}

	@Test
	public void commentsAndRepliesToAComment() throws Exception {
		openPost("Packing my bags for #ndd. See you in Berlin!");
		SocialAutoCompleteTextView input = (SocialAutoCompleteTextView) mScreen.findViewById(R.id.comments_editText);
		View send = mScreen.findViewById(R.id.comments_send_button);
		// Send stays disabled while the input is empty.
		assertFalse(send.isEnabled());
		input.setText("Thanks!");
		send.performClick();
		waitFor(() -> texts(mList).contains("Thanks!"));

		tapRow(mList, "Safe travels, see you there!");
		// Tapping another user's comment offers three choices.
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		chooseInDialog("Reply");
		// Reply fills in a mention of the comment's author followed by a space.
		assertEquals("@David Evans ", input.getText().toString());
		input.append("see you");
		send.performClick();
		// The reply becomes the third comment on checkin-1103, after the existing comment and
		// Thanks!.
		waitFor(() -> comments().size() == 3);
		CheckinComment reply = comments().get(2);
		assertEquals("@David Evans see you", reply.getComments());
		MetadataTag mention = reply.getMetadataTags().get(0);
		// The mention covers @David Evans: type Mention, user 204, starting at 0 and 12 characters
		// long, 1 for @, 5 for David, 1 space and 5 for Evans.
		assertEquals("Mention 204 0 12", mention.getType() + " " + mention.getValue() + " " + mention.getStartIndex() + " " + mention.getLength());
	}

	@Test
	public void copiesAndDeletesOwnComment() throws Exception {
		CheckinComment mine = new CheckinComment();
		mine.setComments("Bring an umbrella");
		// Anna's own comment is added on the server before the post is opened, so it arrives with
		// the post.
		ServerApi.createComment("checkin-1101", mine);
		openPost("Front row for the opening keynote with @Anna Berg. #ndd");
		waitFor(() -> texts(mList).contains("Bring an umbrella"));
		tapRow(mList, "Bring an umbrella");
		chooseInDialog("Copy");
		ClipboardManager clipboard = (ClipboardManager) mScreen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Bring an umbrella", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		tapRow(mList, "Bring an umbrella");
		chooseInDialog("Delete");
		// The row is gone right after the choice, while the server's deletion is awaited
		// separately.
		assertFalse(texts(mList).contains("Bring an umbrella"));
		waitFor(() -> ServerApi.getActivityFeedItem("checkin-1101").getComments().isEmpty());
	}

	@Test
	public void likesAndUnlikesAPost() throws Exception {
		openPost("Who else is visiting the expo? Acme Devices has the new scanners on show. #ndd #expo");
		menu(R.id.menu_like);
		waitFor(() -> ServerApi.getActivityFeedItem("checkin-1102").getLikes().size() == 1);
		// \nYou\n matches a line whose whole text is You, shown in the likes once the signed-in
		// user has liked the post.
		waitFor(() -> texts(mList).contains("\nYou\n"));
		menu(R.id.menu_like);
		waitFor(() -> ServerApi.getActivityFeedItem("checkin-1102").getLikes().isEmpty());
		waitFor(() -> !texts(mList).contains("\nYou\n"));
	}

	@Test
	public void deletesOwnPost() throws Exception {
		CheckinPost post = new CheckinPost();
		post.setNotes("Lost my badge");
		// The id comes from the server's reply so the deletion can be checked there.
		String id = ServerApi.checkin(post).getValue().getActivityId();
		openPost("Lost my badge");
		menu(R.id.menu_delete);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
		waitFor(() -> mScreen.isFinishing());
		try {
			ServerApi.getActivityFeedItem(id);
			// Looking up the deleted post must throw ResponseException; reaching fail means it
			// still exists.
			fail("the post is still there");
		} catch (ResponseException expected) {
		}
		// The main feed must drop the post too.
		waitFor(() -> !texts(mMain.findViewById(android.R.id.list)).contains("Lost my badge"));
	}

	@Test
	public void flagsAnotherUsersPostOnce() throws Exception {
		openPost("Who else is visiting the expo? Acme Devices has the new scanners on show. #ndd #expo");
		menu(R.id.menu_flag);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Flag");
		waitFor(() -> mScreen.getString(R.string.flagging_statusupdate_complete).equals(ShadowToast.getTextOfLatestToast()));
		menu(R.id.menu_flag);
		// The second flag attempt is refused with a toast, read without waiting, so the refusal
		// must happen within the menu call.
		assertEquals(mScreen.getString(R.string.already_flagged), ShadowToast.getTextOfLatestToast());
	}

	/** The shown TextView at or under the view whose text contains the given text, or null. */
	private static View find(View view, String text) {
		// isShown skips hidden views and everything under them; the search is depth-first and
		// returns the first match in child order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private List<CheckinComment> comments() throws Exception {
		// checkin-1103 is the post that commentsAndRepliesToAComment opens.
		return ServerApi.getActivityFeedItem("checkin-1103").getComments();
	}

	private void menu(int id) {
		// Going through onMenuItemSelected with the options panel feature runs the same handler as
		// a tap on the menu.
		mScreen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
	}

	private void chooseInDialog(String choice) throws Exception {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Every item whose label equals the choice is clicked; with no match nothing is clicked.
		for (int i = 0; i < items.getCount(); i++) {
			if (choice.equals(String.valueOf(items.getItemAtPosition(i)))) {
				items.performItemClick(null, i, i);
			}
		}
		settle();
	}

	private void tapRow(ListView list, String text) {
		// The text must be shown in the list, since find returns null otherwise.
		View row = find(list, text);
		// Climbs from the matching TextView to the list's direct child, because getPositionForView
		// needs the row view itself.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

}
