/*
 * Checks the new-post screen, opened from the feed or from a shared image. openFromFeed() starts
 * it for a result from the feed's menu, and open() builds it with focus, keeping it in mScreen and
 * its text field in mText. type() and backspace() edit text at the cursor as a keyboard would, and
 * pick() taps a suggestion in the field's popup. post() taps the post menu and waits for the
 * screen to finish, and returnToFeed() hands the result back through mStarted. Results are checked
 * on the server and in the feed's list.
 */
package me.welretor.ui;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

import runner.HostShadows;
import me.welretor.AppTestCase;
import me.welretor.BaseFragmentTabsPagerActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.views.SocialAutoCompleteTextView;

/**
 * Native graphics make Bitmap encode and decode for real, so the JPEG from photo() can come back
 * as a BitmapDrawable.
 */
@Config(application = HostShadows.InstalledApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateFragmentTest extends AppTestCase {

	/**
	 * The feed, set by openFromFeed().
	 */
	private ActivityFeedFragmentActivity mMain;
	/**
	 * The feed's start of the post screen, kept so returnToFeed() can answer it. It stays null
	 * when only open() was used.
	 */
	private ShadowActivity.IntentForResult mStarted;
	private UpdateFragmentActivity mScreen;
	private SocialAutoCompleteTextView mText;

	/** Signs in as the event picker does it, with the user's settings. */
	@Before
	public void signInAsAnna() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		StateManager.keepUserSettings(app(), ServerApi.getCurrentUserSettings());
	}

	/** The feed's "New post" opens the screen; Android shows its window and gives it focus. */
	private void openFromFeed() throws Exception {
		mMain = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
		// The feed's "New post" menu item, which starts the post screen for a result.
		mMain.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.checkin_menu_item));
		mStarted = shadowOf(mMain).getNextStartedActivityForResult();
		open(mStarted.intent);
	}

	private void open(Intent intent) throws Exception {
		mScreen = Robolectric.buildActivity(UpdateFragmentActivity.class, intent).setup().windowFocusChanged(true).get();
		ReflectionHelpers.callInstanceMethod(mScreen.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
				ClassParameter.from(boolean.class, true));
		mText = (SocialAutoCompleteTextView) mScreen.findViewById(R.id.update_text);
		// The field takes focus so typed text reaches its suggestion pickers.
		mText.requestFocus();
		settle();
	}

	/** In an event with more users than the app syncs, both pickers look names up on the server. */
	@Test
	public void postsTextWithAMentionAndAHashtag() throws Exception {
		StateManager.setHasMoreUsers(app(), true);
		openFromFeed();
		// No user matching "Carl" is stored locally before typing.
		assertEquals(0, count(UserTable.buildMentionSearchUri("Carl", null), UtilCursor.IMentionQuery.PROJECTION));
		type("Ask @Car");
		// Typing "@Car" fetches matching users into the local table, after which a local search
		// for "Carl" finds one row.
		waitFor(() -> count(UserTable.buildMentionSearchUri("Carl", null), UtilCursor.IMentionQuery.PROJECTION) == 1);
		// The last letter narrows the suggestions to Carla Diaz.
		type("l");
		pick("Carla Diaz");
		type("about #nd");
		// Hashtags work the same way: typing "#nd" fetches ndd into the local table.
		waitFor(() -> count(HashtagTable.buildHashtagSearchUri("nd"), UtilCursor.IHashtagQuery.PROJECTION) == 1);
		type("d");
		pick("ndd");
		// Each pick replaces what was typed with the full name or tag followed by a space.
		assertEquals("Ask @Carla Diaz about #ndd ", mText.getText().toString());
		post();
		assertEquals(ConfirmationCardFragmentActivity.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());

		ActivityFeedItem posted = ServerApi.getActivityFeedGroups().get(0).getActivities().get(0);
		assertEquals("Ask @Carla Diaz about #ndd ", posted.getNotes());
		// One entry per tag, as type, value, start and length. "Ask " is 4 characters, so the
		// mention starts at 4, and "@Carla Diaz" is 11 long. "Ask @Carla Diaz about " is 22
		// characters, and "#ndd" is 4 long.
		assertEquals("Mention 203 4 11, Hashtag ndd 22 4, ", tags(posted));
		returnToFeed();
		// Once the result is back, the feed reloads and must show the post.
		waitFor(() -> texts(mMain.findViewById(android.R.id.list)).contains("Ask @Carla Diaz about #ndd"));
	}

	@Test
	public void backspacingIntoAMentionDeletesAllOfIt() throws Exception {
		StateManager.setHasMoreUsers(app(), true);
		openFromFeed();
		type("Ask @Car");
		waitFor(() -> count(UserTable.buildMentionSearchUri("Carl", null), UtilCursor.IMentionQuery.PROJECTION) == 1);
		type("l");
		pick("Carla Diaz");
		// The first backspace removes the space after the mention. The second lands inside the
		// mention, so the whole mention and its tag go.
		backspace();
		backspace();
		assertEquals("Ask ", mText.getText().toString());
		assertEquals(0, mText.getMetadataTags().size());
	}

	/** The photo shows in the feed also when the phone has moved onto Wi-Fi while the post was written. */
	@Test
	public void postsAPhotoFromTheGallery() throws Exception {
		openFromFeed();
		mScreen.findViewById(R.id.update_add_photo).performClick();
		// Lets the photo dialog show; item 1 of its list is then taken, which starts the gallery.
		settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(mScreen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Answers the gallery with the file from photo(), as a picker would.
		shadowOf(mScreen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo()));
		assertTrue(mScreen.findViewById(R.id.update_picture_container).isShown());
		// Switches the active network to a connected Wi-Fi one and announces the change while the
		// post is still open.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		post();
		returnToFeed();
		// The server must receive exactly one image, and the feed must show it as a decoded
		// bitmap.
		waitFor(() -> ServerApi.getActivityFeedGroups().get(0).getActivities().get(0).getImages().size() == 1);
		waitFor(() -> mMain.findViewById(R.id.checkin_info_image) != null && mMain.findViewById(R.id.checkin_info_image).isShown()
				&& ((ImageView) mMain.findViewById(R.id.checkin_info_image)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aSharedPhotoOpensThePostScreenWithIt() throws Exception {
		// Limiting the share to this package checks that image shares resolve to the post screen.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo())
				.setPackage(app().getPackageName());
		assertEquals(UpdateFragmentActivity.class.getName(), app().getPackageManager().resolveActivity(share, 0).activityInfo.name);
		open(share);
		// The shared stream must show as the attached picture.
		assertTrue(mScreen.findViewById(R.id.update_picture_container).isShown());
	}

	@Test
	public void refusesAnEmptyPost() throws Exception {
		openFromFeed();
		// Whitespace alone counts as nothing to post.
		type("   ");
		mScreen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_update_post));
		settle();
		assertEquals(mScreen.getString(R.string.nothing_to_post), ShadowToast.getTextOfLatestToast());
		assertFalse(mScreen.isFinishing());
	}

	private Uri photo() throws Exception {
		// The same file is used on every call, so a later call overwrites it.
		File photo = new File(app().getCacheDir(), "stage.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a 40 by 30 JPEG at quality 90.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(photo);
	}

	private int count(Uri uri, String[] projection) {
		// Expects a cursor; a null one would throw on the next line.
		Cursor c = app().getContentResolver().query(uri, projection, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private void type(String text) {
		// Inserts at the selection end, so the field's text watchers see it as they would keyboard
		// input.
		mText.getText().insert(mText.getSelectionEnd(), text);
	}

	/** What the keyboard's delete key does: the character before the cursor goes. */
	private void backspace() {
		// The cursor must be past the first character; at 0 the range would start at -1.
		mText.getText().delete(mText.getSelectionEnd() - 1, mText.getSelectionEnd());
	}

	/** Taps the suggestion with the text once the picker shows it. */
	private void pick(String suggestion) throws Exception {
		// The auto-complete field's popup is private, so it is read by reflection.
		ListPopupWindow picker = ReflectionHelpers.getField(mText, "mPopup");
		waitFor(() -> picker.isShowing() && findText(picker.getListView(), suggestion) != null);
		ListView list = picker.getListView();
		View row = findText(list, suggestion);
		// Climbs to the list's direct child, so the click is for the whole row.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		// The position comes from the list itself, and 0 is passed as the id.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private void post() throws Exception {
		mScreen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_update_post));
		// Posting completes asynchronously, and the screen finishes when it is done.
		waitFor(() -> mScreen.isFinishing());
	}

	private void returnToFeed() {
		// Needs openFromFeed() first, since mMain and mStarted are set there.
		shadowOf(mMain).receiveResult(mStarted.intent, shadowOf(mScreen).getResultCode(), shadowOf(mScreen).getResultIntent());
	}

	private static String tags(ActivityFeedItem item) {
		StringBuilder tags = new StringBuilder();
		// Writes each tag as "type value start length, ", for example "Hashtag ndd 22 4, ".
		for (MetadataTag tag : item.getMetadataTags()) {
			tags.append(tag.getType()).append(' ').append(tag.getValue()).append(' ').append(tag.getStartIndex()).append(' ')
					.append(tag.getLength()).append(", ");
		}
		return tags.toString();
	}
}
