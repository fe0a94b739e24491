package me.welretor.ui;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import me.welretor.AppTestCase;
import me.welretor.BaseFragmentTabsPagerActivity;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.views.SocialAutoCompleteTextView;

public class UpdateFragmentTest extends AppTestCase {

	private ActivityFeedFragmentActivity mMain;
	private ShadowActivity.IntentForResult mStarted;
	private UpdateFragmentActivity mScreen;
	private SocialAutoCompleteTextView mText;

	@Before
	public void openPostScreen() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		mMain = Robolectric.buildActivity(ActivityFeedFragmentActivity.class).setup().get();
		mMain.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.checkin_menu_item));
		mStarted = shadowOf(mMain).getNextStartedActivityForResult();
		mScreen = Robolectric.buildActivity(UpdateFragmentActivity.class, mStarted.intent).setup().get();
		mText = (SocialAutoCompleteTextView) mScreen.findViewById(R.id.update_text);
		mText.requestFocus();
	}

	@Test
	public void postsTextWithAMentionAndAHashtag() throws Exception {
		type("Ask @Ben");
		pick("Ben Carter");
		type("about #nd");
		waitFor(() -> mText.isPopupShowing());
		type("d");
		pick("ndd");
		assertEquals("Ask @Ben Carter about #ndd ", mText.getText().toString());
		post();
		assertEquals(ConfirmationCardFragmentActivity.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());

		ActivityFeedItem posted = ServerApi.getActivityFeedGroups().get(0).getActivities().get(0);
		assertEquals("Ask @Ben Carter about #ndd ", posted.getNotes());
		assertEquals("Mention 202 4 11, Hashtag ndd 22 4", tags(posted));
		returnToFeed();
		waitFor(() -> texts(feed().getView()).contains("Ask @Ben Carter about #ndd"));
	}

	@Test
	public void postsAPhoto() throws Exception {
		mScreen.findViewById(R.id.update_add_photo).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(mScreen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File photo = new File(mScreen.getCacheDir(), "stage.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(mScreen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(mScreen.findViewById(R.id.update_picture_container).isShown());
		post();
		returnToFeed();
		waitFor(() -> ServerApi.getActivityFeedGroups().get(0).getActivities().get(0).getImages().size() == 1);
		waitFor(() -> mMain.findViewById(R.id.checkin_info_image) != null && mMain.findViewById(R.id.checkin_info_image).isShown());
	}

	@Test
	public void refusesAnEmptyPost() throws Exception {
		type("   ");
		mScreen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_update_post));
		settle();
		assertEquals(mScreen.getString(R.string.nothing_to_post), ShadowToast.getTextOfLatestToast());
		assertFalse(mScreen.isFinishing());
	}

	private void type(String text) {
		mText.getText().insert(mText.getSelectionEnd(), text);
	}

	/** Taps the suggestion with the text once the picker shows it. */
	private void pick(String suggestion) throws Exception {
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListPopupWindow picker = (ListPopupWindow) popup.get(mText);
		try { waitFor(() -> picker.isShowing() && findText(picker.getListView(), suggestion) != null); } catch (AssertionError e) { System.out.println("DBG showing " + picker.isShowing() + " adapter " + mText.getAdapter() + " count " + (mText.getAdapter() == null ? -1 : mText.getAdapter().getCount()) + " focus " + mText.hasFocus() + " wf " + mText.hasWindowFocus() + " sel " + mText.getSelectionEnd() + " list " + picker.getListView()); throw e; }
		ListView list = picker.getListView();
		View row = findText(list, suggestion);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private void post() throws Exception {
		mScreen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_update_post));
		waitFor(() -> mScreen.isFinishing());
	}

	private void returnToFeed() {
		shadowOf(mMain).receiveResult(mStarted.intent, shadowOf(mScreen).getResultCode(), shadowOf(mScreen).getResultIntent());
	}

	private ActivityFeedFragment feed() {
		return (ActivityFeedFragment) mMain.getSupportFragmentManager().findFragmentByTag(BaseFragmentTabsPagerActivity.makeFragmentName(1));
	}

	private static String tags(ActivityFeedItem item) {
		StringBuilder tags = new StringBuilder();
		for (me.welretor.api.model.activityfeed.MetadataTag tag : item.getMetadataTags()) {
			tags.append(tags.length() > 0 ? ", " : "").append(tag.getType()).append(' ').append(tag.getValue()).append(' ')
					.append(tag.getStartIndex()).append(' ').append(tag.getLength());
		}
		return tags.toString();
	}
}
