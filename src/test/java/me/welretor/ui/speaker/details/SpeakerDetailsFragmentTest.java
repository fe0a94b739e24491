/*
 * Tests the speaker details screen as a signed-in attendee. open() sets up
 * ItemDetailsFragmentActivity and waits until the speaker ViewPager exists and has its adapter.
 * showTab() moves the pager to a page and waits for a text there. Tests cover the three tabs and
 * their links, opening a session, a speaker fetched after deletion from the database, a photo
 * loaded before the first layout, repeated recreation, and a content change while the screen is
 * stopped.
 */
package me.welretor.ui.speaker.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.api.model.v2.ListType;
import me.welretor.db.tables.ItemTable;
import me.welretor.provider.DataBaseHelper;
import me.welretor.ui.cards.AgendaCardFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class SpeakerDetailsFragmentTest extends AppTestCase {

	private View mRoot;
	private ViewPager mPager;

	@Before
	public void signInAsAnna() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
	}

	private ActivityController<ItemDetailsFragmentActivity> open(Intent intent) throws Exception {
		ActivityController<ItemDetailsFragmentActivity> controller = Robolectric.buildActivity(ItemDetailsFragmentActivity.class, intent).setup();
		mRoot = controller.get().getWindow().getDecorView();
		// The pager is created asynchronously, so both its presence and its adapter are awaited
		// before mPager is set.
		waitFor(() -> mRoot.findViewById(R.id.speaker_view_pager) != null
				&& ((ViewPager) mRoot.findViewById(R.id.speaker_view_pager)).getAdapter() != null);
		mPager = (ViewPager) mRoot.findViewById(R.id.speaker_view_pager);
		return controller;
	}

	private View showTab(int page, String text) throws Exception {
		mPager.setCurrentItem(page);
		waitFor(() -> findText(mRoot, text) != null);
		return findText(mRoot, text);
	}

	@Test
	public void aboutSessionsAndConnectTabs() throws Exception {
		open(ItemDetailsFragmentActivity.createItemDetailsIntent("321", app()));
		// The adapter's titles for pages 0 to 2 are joined with spaces into one string.
		assertEquals("About Sessions Connect", mPager.getAdapter().getPageTitle(0) + " " + mPager.getAdapter().getPageTitle(1)
				+ " " + mPager.getAdapter().getPageTitle(2));
		assertNotNull(findText(mRoot, "Engineering Lead, Skyline Labs"));
		assertNotNull(showTab(0, "Speaker feedback"));
		assertNotNull(findText(mRoot, "Rate and review"));
		assertNotNull(showTab(1, "Security Panel"));

		showTab(2, "View website");
		assertNotNull(findText(mRoot, "Facebook"));
		assertNotNull(findText(mRoot, "LinkedIn"));
		// The links card shows no collapse button here, and tapping the Twitter entry starts an
		// intent whose data is the profile address.
		assertEquals(View.GONE, mRoot.findViewById(R.id.links_card_collapse_button).getVisibility());
		tap(mRoot, "Twitter");
		assertEquals("https://twitter.com/marialopez", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void sessionLinkOpensTheSession() throws Exception {
		open(ItemDetailsFragmentActivity.createItemDetailsIntent("321", app()));
		showTab(1, "Opening Keynote");
		tap(mRoot, "Opening Keynote");
		// The intent from the session tap is built into a second details activity, which must show
		// the session pager and the session title.
		View session = Robolectric.buildActivity(ItemDetailsFragmentActivity.class, shadowOf(app()).getNextStartedActivity())
				.setup().get().getWindow().getDecorView();
		waitFor(() -> session.findViewById(R.id.session_view_pager) != null && findText(session, "Opening Keynote") != null);
	}

	@Test
	public void speakerMissingLocallyShowsOnceItsSyncEnds() throws Exception {
		// Exactly one row for item 321 is removed before opening with ListType.SPEAKER. The name
		// must be found as soon as open() returns, so the screen waits for the sync before showing
		// the pager.
		assertEquals(1, new DataBaseHelper(app()).getWritableDatabase().delete("items", "id = ?", new String[] { "321" }));
		open(ItemDetailsFragmentActivity.createItemDetailsIntent("321", app(), ListType.SPEAKER));
		assertNotNull(findText(mRoot, "Maria Lopez"));
	}

	@Test
	public void photoLoadedBeforeTheFirstLayoutShowsOnceLaidOut() throws Exception {
		File photo = new File(app().getCacheDir(), "maria.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 90 by 100 PNG is written to the cache directory, and its file URL is stored as the
			// item's image.
			Bitmap.createBitmap(90, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues values = new ContentValues();
		values.put("item_image_url", "file://" + photo.getAbsolutePath());
		assertEquals(1, new DataBaseHelper(app()).getWritableDatabase().update("items", values, "id = ?", new String[] { "321" }));
		ActivityController<ItemDetailsFragmentActivity> controller = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
				ItemDetailsFragmentActivity.createItemDetailsIntent("321", app())).create().start();
		mRoot = controller.get().getWindow().getDecorView();
		waitFor(() -> mRoot.findViewById(R.id.speaker_view_pager) != null
				&& ((ViewPager) mRoot.findViewById(R.id.speaker_view_pager)).getAdapter() != null);
		controller.postCreate(null).resume().visible();
		ImageView image = (ImageView) mRoot.findViewById(R.id.speaker_imageView);
		waitFor(() -> image.getDrawable() != null);
	}

	@Test
	public void aTurnedSpeakerScreenKeepsItsTabsAndOneSessionsCard() throws Exception {
		ActivityController<ItemDetailsFragmentActivity> controller = open(ItemDetailsFragmentActivity.createItemDetailsIntent("321", app()));
		showTab(1, "Security Panel");
		// Two recreations in a row must still leave both texts visible and exactly one
		// AgendaCardFragment among the child fragments of the root container's fragment.
		controller.recreate();
		controller.recreate();
		mRoot = controller.get().getWindow().getDecorView();
		waitFor(() -> findText(mRoot, "Security Panel") != null && findText(mRoot, "Engineering Lead, Skyline Labs") != null);
		int cards = 0;
		for (Fragment page : controller.get().getSupportFragmentManager().findFragmentById(R.id.root_container).getChildFragmentManager().getFragments()) {
			cards += page instanceof AgendaCardFragment ? 1 : 0;
		}
		assertEquals(1, cards);
	}

	@Test
	public void sessionsCardComesBackWhenTheSpeakerChangesBehindASurvey() throws Exception {
		ActivityController<ItemDetailsFragmentActivity> controller = open(ItemDetailsFragmentActivity.createItemDetailsIntent("321", app()));
		showTab(1, "Security Panel");
		// The change is notified while the screen is stopped. After start and resume, the sessions
		// tab must show its session again.
		controller.pause().stop();
		app().getContentResolver().notifyChange(ItemTable.buildItemUri("321"), null);
		controller.start().resume();
		waitFor(() -> findText(mRoot, "Security Panel") != null && findText(mRoot, "Opening Keynote") != null);
	}
}
