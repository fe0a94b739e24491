/*
 * Exercises the booth map screen under Robolectric as a signed-in exhibitor. open() starts
 * MapsActivity for an optional item id and waits until the fragment has its GoogleMap, no loader
 * is running and the marker titles match in order. The helpers then tap markers through the touch
 * wrapper, read header texts, find nested WebViews and pick the single visible tile overlay. Tests
 * cover level switching, the booth panel and its cards, bookmarking against the server, choosing a
 * route start through the picker activity, and cards that come back once after recreation and go
 * away with their booth.
 */
package me.welretor.ui.map;

import static me.welretor.ui.ActivityFeedFragmentActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Item;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.WebCardFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class MapsFragmentTest extends AppTestCase {

	private ActivityController<MapsActivity> mController;
	private MapsActivity mActivity;
	private GoogleMap mMap;

	@Before
	public void signInAsExhibitor() throws Exception {
		signIn("carla@example.com", "welcome3", "1");
	}

	private void open(String itemId, String... markers) throws Exception {
		mController = Robolectric.buildActivity(MapsActivity.class, MapsActivity.createIntent(app(), itemId)).setup();
		mActivity = mController.get();
		MapsFragment fragment = (MapsFragment) mActivity.getMainFragment();
		// All three conditions are needed: the map arrives asynchronously, and the markers can
		// still belong to another state while a loader is running.
		waitFor(() -> fragment.mGoogleMap != null && !fragment.getLoaderManager().hasRunningLoaders() && titles().equals(Arrays.asList(markers)));
		mMap = fragment.mGoogleMap;
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Reads the map through getMainFragment each time rather than through mMap, so it also
		// works inside open() before mMap is set.
		for (Marker marker : ((MapsFragment) mActivity.getMainFragment()).mGoogleMap.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	private Marker marker(String title) {
		for (Marker marker : mMap.getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		// Fails the test with the missing title instead of returning null.
		throw new AssertionError("no marker " + title);
	}

	private void tap(Marker marker) throws Exception {
		// The marker's map position is projected to screen pixels, and a down/up pair with the
		// same timestamp is sent to maps_container_touchable_wrapper, so the tap passes through
		// that wrapper view as a touch would.
		Point point = mMap.getProjection().toScreenLocation(marker.getPosition());
		View wrapper = mActivity.findViewById(R.id.maps_container_touchable_wrapper);
		long now = SystemClock.uptimeMillis();
		wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
		settle();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private static WebView findWebView(View view) {
		// Searches depth-first, checking children before the view itself. The loop runs only for
		// ViewGroups, so a plain view goes straight to the final instanceof check.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof WebView ? (WebView) view : null;
	}

	private TileOverlay visibleTiles() {
		TileOverlay visible = null;
		for (TileOverlay overlay : mMap.getTileOverlays()) {
			if (overlay.isVisible()) {
				// Fails if more than one overlay is visible at once; returns null when none is.
				assertEquals(null, visible);
				visible = overlay;
			}
		}
		return visible;
	}

	@Test
	public void opensOnTheFirstLevelAndSwitchesLevels() throws Exception {
		open(null, "Acme Devices", "Blue Owl Software");
		// On the first level, a tile request at zoom 17 yields the level's tile URL.
		assertEquals("https://map-tiles.example/1~0_0_0_0.png", visibleTiles().getTileProvider().getTileUrl(65536, 65536, 17).toString());

		// Selecting navigation item 1 switches the level, so the markers change to that level's
		// booths. The new tile provider gives a URL at zoom 18 but returns null for the zoom 16
		// request.
		mActivity.getActionBar().setSelectedNavigationItem(1);
		waitFor(() -> titles().equals(Arrays.asList("Cloudberry Analytics", "Delta Print")));
		assertEquals("https://map-tiles.example/1~1_1_1_0.png", visibleTiles().getTileProvider().getTileUrl(131073, 131072, 18).toString());
		assertEquals(null, visibleTiles().getTileProvider().getTileUrl(32768, 32768, 16));
	}

	@Test
	public void tappingABoothShowsItAndItsCardsAndMakesItTheDestination() throws Exception {
		open(null, "Acme Devices", "Blue Owl Software");
		tap(marker("Blue Owl Software"));

		// After the tap the sliding panel is anchored, the header shows the booth and names it as
		// the wayfinding destination, and the map holds one polygon.
		assertTrue(((SlidingUpPanelLayout) mActivity.findViewById(R.id.sliding_layout)).isPanelAnchored());
		assertEquals("Blue Owl Software", text(R.id.maps_booth_header_name));
		assertEquals("Ground floor", text(R.id.maps_booth_header_level));
		assertEquals("Booth A2", text(R.id.maps_booth_header_location));
		assertEquals("Blue Owl Software", text(R.id.maps_booth_header_wayfinding_to));
		assertEquals(1, mMap.getPolygons().size());
		ViewGroup about = (ViewGroup) mActivity.findViewById(R.id.maps_booth_info_about_card_container);
		// The about card loads its HTML asynchronously, so the test waits for both the WebView and
		// its last loadDataWithBaseURL call.
		waitFor(() -> findWebView(about) != null && shadowOf(findWebView(about)).getLastLoadDataWithBaseURL() != null);
		assertEquals("Sync engines for mobile apps.", shadowOf(findWebView(about)).getLastLoadDataWithBaseURL().data);
		assertNotNull(findText(mActivity.findViewById(R.id.maps_booth_info_rating_card_container), "Add a review"));

		mActivity.findViewById(R.id.maps_booth_header_action_view_profile).performClick();
		// The profile intent is read from the application's shadow and must open the details
		// screen for item 342.
		Intent profile = shadowOf(app()).getNextStartedActivity();
		assertEquals(ItemDetailsFragmentActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("342", profile.getStringExtra("ITEM_ID"));
	}

	@Test
	public void linkedExhibitorOpensOnItsLevelAndItsBookmarkReachesTheServer() throws Exception {
		open("343", "Cloudberry Analytics", "Delta Print");
		assertEquals("First floor", text(R.id.maps_booth_header_level));
		// The item starts as no favorite. The click updates the local cache at once, while the
		// server side is polled through ServerApi.getFavorites until the item appears.
		assertFalse(UserContextCacheImpl.getInstance().isFavorite("343"));

		mActivity.findViewById(R.id.maps_booth_header_bookmark_button).performClick();
		assertTrue(UserContextCacheImpl.getInstance().isFavorite("343"));
		waitFor(() -> {
			for (Item favorite : ServerApi.getFavorites("203")) {
				if ("343".equals(favorite.getId())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void pickingTheStartOpensTheRouteOnTheLevel() throws Exception {
		// Opening on item 341 shows its level. The from-button starts the picker for a result,
		// passing level 0 and that booth's id 951 to exclude.
		open("341", "Acme Devices", "Blue Owl Software");
		mActivity.findViewById(R.id.maps_booth_header_wayfinding_from).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals("0", pick.intent.getStringExtra("selectedLevelKey"));
		assertEquals("951", pick.intent.getStringExtra("excludedBoothIdKey"));

		// The picker is built from the intent MapsActivity sent. Once a row click finishes it, its
		// result code and intent are handed back to MapsActivity with receiveResult.
		Activity list = Robolectric.buildActivity(MapsExhibitorListFragmentActivity.class, pick.intent).setup().get();
		waitFor(() -> findText(list.findViewById(android.R.id.list), "Blue Owl Software") != null);
		((View) findText(list.findViewById(android.R.id.list), "Blue Owl Software").getParent()).performClick();
		assertTrue(list.isFinishing());
		shadowOf(mActivity).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		// Receiving the pick starts WayfindingMapFragmentActivity from the picked booth to the
		// opened one, with the level's two booths as ALL_BOOTHS.
		Intent route = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(WayfindingMapFragmentActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("342", ((ExhibitorBooth) route.getSerializableExtra("FROM_BOOTH")).getItemId());
		assertEquals("341", ((ExhibitorBooth) route.getSerializableExtra("TO_BOOTH")).getItemId());
		assertEquals(2, ((List<?>) route.getSerializableExtra("ALL_BOOTHS")).size());
	}

	@Test
	public void boothCardsComeBackOnceAfterARotationAndGoWithTheirBooth() throws Exception {
		open(null, "Acme Devices", "Blue Owl Software");
		tap(marker("Blue Owl Software"));
		ViewGroup about = (ViewGroup) mActivity.findViewById(R.id.maps_booth_info_about_card_container);
		waitFor(() -> findWebView(about) != null);

		// Recreation must restore the panel and its cards: the about container holds exactly one
		// child with the same HTML, and the rating card text comes back.
		mController.recreate();
		mActivity = mController.get();
		settle();
		ViewGroup restored = (ViewGroup) mActivity.findViewById(R.id.maps_booth_info_about_card_container);
		waitFor(() -> findWebView(restored) != null && shadowOf(findWebView(restored)).getLastLoadDataWithBaseURL() != null);
		assertEquals(1, restored.getChildCount());
		assertEquals("Sync engines for mobile apps.", shadowOf(findWebView(restored)).getLastLoadDataWithBaseURL().data);
		waitFor(() -> texts(mActivity.findViewById(R.id.maps_booth_info_rating_card_container)).contains("Add a review"));

		FragmentManager fragments = mActivity.getSupportFragmentManager();
		// Removing the BoothDetailsFragment by tag with commitNow must also remove the web and
		// rating card fragments, so none of them is left in the manager.
		fragments.beginTransaction().remove(fragments.findFragmentByTag("BoothDetailsFragment")).commitNow();
		for (Fragment fragment : fragments.getFragments()) {
			assertFalse(fragment instanceof WebCardFragment || fragment instanceof RatingCardFragment);
		}
	}
}
