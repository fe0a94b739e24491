/*
 * Checks the booth picker list. Before each test, a signed-in exhibitor's booths are synced
 * through DDService with a getBooths call. open() then builds the activity, creates its options
 * menu on a RoboMenu to reach the SearchView, and waits until the list shows the expected booth
 * names in order. Tests filter with the search view, clear it, and click a row; the click either
 * starts the map or finishes the activity with the chosen booth as its result. The last test
 * recreates the activity and checks that the list is shown once.
 */
package me.welretor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.cache.service.DDService;
import me.welretor.ui.MapsActivity;

public class MapsExhibitorListFragmentTest extends AppTestCase {

	private Activity mActivity;
	private ViewGroup mList;
	private SearchView mSearch;

	@Before
	public void syncBooths() throws Exception {
		signIn("carla@example.com", "welcome3", "1");
		// The sync intent names the server method and an empty parameter list as extras. The
		// booths must be in the local store before any list opens.
		startService(new Intent(Intent.ACTION_SYNC, null, app(), DDService.class).putExtra("method_name", "getBooths")
				.putExtra("method_param", new ArrayList<Object>()));
	}

	private void open(Intent intent, String... rows) throws Exception {
		mActivity = Robolectric.buildActivity(MapsExhibitorListFragmentActivity.class, intent).setup().get();
		mList = (ViewGroup) mActivity.findViewById(android.R.id.list);
		// The menu is created by hand through onCreatePanelMenu on a fresh RoboMenu, because the
		// search view is reachable only as the action view of menu_search.
		RoboMenu menu = new RoboMenu(mActivity);
		mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		mSearch = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		showsRows(rows);
	}

	private void showsRows(String... rows) throws Exception {
		// Compares all row names with rows in order, so an empty rows argument waits for an empty
		// list, as after a search with no match.
		waitFor(() -> names().equals(Arrays.asList(rows)));
	}

	/**
	 * Only child views of the list are read, so the result holds just the rows laid out at that
	 * moment, each taken from its maps_booth_header_name text.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < mList.getChildCount(); i++) {
			names.add(((TextView) mList.getChildAt(i).findViewById(R.id.maps_booth_header_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void searchesAllBoothsAndOpensTheMapOnOne() throws Exception {
		open(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(app()),
				"Acme Devices", "Blue Owl Software", "Cloudberry Analytics", "Delta Print");
		mSearch.setQuery("owl", false);
		showsRows("Blue Owl Software");
		mSearch.setQuery("", false);
		showsRows("Acme Devices", "Blue Owl Software", "Cloudberry Analytics", "Delta Print");

		// The fourth row is clicked on a list opened with no level. It opens MapsActivity on a
		// new, cleared task with the booth's item id under ARGS.
		mList.getChildAt(3).performClick();
		Intent map = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("344", map.getStringExtra("ARGS"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, map.getFlags());
	}

	@Test
	public void pickerKeepsToTheLevelWithoutTheOtherEndAfterASearch() throws Exception {
		// Passing level 1 and booth 953 limits the list to that level without booth 953, which
		// leaves one row, and the action bar title shows the level name.
		open(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(app(), "1", "953"), "Delta Print");
		assertEquals("First floor", mActivity.getActionBar().getTitle());
		mSearch.setQuery("xyz", false);
		showsRows();
		mSearch.setQuery("", false);
		showsRows("Delta Print");

		mList.getChildAt(0).performClick();
		// In picker mode a click finishes the activity with RESULT_OK and puts the chosen
		// ExhibitorBooth under selectedBoothKey, here booth 954.
		assertTrue(mActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals("954", ((ExhibitorBooth) shadowOf(mActivity).getResultIntent().getSerializableExtra("selectedBoothKey")).getBoothId());
	}

	@Test
	public void listIsShownOnceAfterARotation() throws Exception {
		ActivityController<MapsExhibitorListFragmentActivity> controller = Robolectric.buildActivity(MapsExhibitorListFragmentActivity.class,
				MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(app(), "1", "953")).setup();
		controller.recreate();
		mActivity = controller.get();
		// mList must be read again from the recreated activity, because showsRows reads the field.
		mList = (ViewGroup) mActivity.findViewById(android.R.id.list);
		showsRows("Delta Print");
		assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.root_container)).getChildCount());
	}
}
