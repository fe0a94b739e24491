/*
 * Tests route drawing on WayfindingMapFragment with booths built in memory. booth() makes an
 * ExhibitorBooth on level 0 from a one-row cursor. route() starts the activity with start, end and
 * all booths and waits until the map shows the two end markers. assertGoesAround converts a wall
 * booth's rectangle to map coordinates with the fragment's MapPositionProvider and fails if any
 * route point lies inside it. Tests cover a route around a wall in both directions, a target
 * sealed in by four walls, and a single route after recreation.
 */
package me.welretor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import me.welretor.AppTestCase;
import me.welretor.R;

public class WayfindingMapFragmentTest extends AppTestCase {

	private WayfindingMapFragmentActivity mActivity;
	private WayfindingMapFragment mFragment;

	@Before
	public void signInForTheEventsTiles() throws Exception {
		signIn("carla@example.com", "welcome3", "1");
	}

	private static ExhibitorBooth booth(String name, int left, int top, int width, int height) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "id", "left", "top", "width", "height", "level", "booth", "name", "item" });
		// The name is reused as id, booth label and name, and the item is the name prefixed with
		// item, so booths differ only by name and geometry.
		cursor.addRow(new Object[] { 1, name, left, top, width, height, "0", name, name, "item" + name });
		// The cursor is moved to its single row before the constructor reads it.
		cursor.moveToFirst();
		return new ExhibitorBooth(cursor);
	}

	private GoogleMap route(ExhibitorBooth from, ExhibitorBooth to, ExhibitorBooth... all) throws Exception {
		mActivity = Robolectric.buildActivity(WayfindingMapFragmentActivity.class,
				WayfindingMapFragmentActivity.createIntent(app(), from, to, Arrays.asList(all), "0")).setup().get();
		mFragment = (WayfindingMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container);
		waitFor(() -> mFragment.mGoogleMap != null && mFragment.mGoogleMap.getMarkers().size() == 2);
		return mFragment.mGoogleMap;
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private void assertGoesAround(Polyline line, ExhibitorBooth wall) {
		MapPositionProvider position = mFragment.mMapPositionProvider;
		// Left/top gives the north-west corner and left+width/top+height gives the south-east one,
		// so booth y grows southwards. For the wall below, (400,200) to (500,800) is the box no
		// point may lie strictly inside.
		LatLng northWest = position.fromBoothUnits(wall.getLeft(), wall.getTop());
		LatLng southEast = position.fromBoothUnits(wall.getLeft() + wall.getWidth(), wall.getTop() + wall.getHeight());
		for (LatLng point : line.getPoints()) {
			assertFalse(point.longitude > northWest.longitude && point.longitude < southEast.longitude
					&& point.latitude < northWest.latitude && point.latitude > southEast.latitude);
		}
	}

	@Test
	public void routeFromABoothAtTheEdgeGoesAroundTheBoothBetweenBothWays() throws Exception {
		ExhibitorBooth edge = booth("Edge", 0, 400, 100, 100);
		ExhibitorBooth end = booth("End", 800, 400, 100, 100);
		// The wall spans x 400 to 500 and y 200 to 800 between the two booths at y 400 to 500, so
		// a straight line from one to the other would cross it.
		ExhibitorBooth wall = booth("Wall", 400, 200, 100, 600);
		GoogleMap map = route(edge, end, edge, end, wall);
		waitFor(() -> map.getPolylines().size() == 1);
		assertEquals("Edge", text(R.id.wayfinding_map_from_booth));
		assertEquals("End", text(R.id.wayfinding_map_to_booth));
		assertEquals(2, map.getPolygons().size());
		Polyline line = map.getPolylines().get(0);
		// More than 700 points shows a dense stepwise path rather than a single segment.
		assertTrue(line.getPoints().size() > 700);
		assertGoesAround(line, wall);

		// Clicking text_to_booth swaps the ends: the from text becomes End and a new polyline
		// replaces the old one, still with two markers and two polygons.
		mActivity.findViewById(R.id.text_to_booth).performClick();
		assertEquals("End", text(R.id.wayfinding_map_from_booth));
		waitFor(() -> map.getPolylines().size() == 1 && map.getPolylines().get(0) != line);
		assertGoesAround(map.getPolylines().get(0), wall);
		assertEquals(2, map.getMarkers().size());
		assertEquals(2, map.getPolygons().size());
	}

	@Test
	public void walledInBoothHasNoRoute() throws Exception {
		ExhibitorBooth start = booth("Start", 100, 100, 50, 50);
		ExhibitorBooth walledIn = booth("In", 470, 470, 60, 60);
		// The four walls enclose x and y from 400 to 600, and the target at 470 to 530 sits inside
		// with no gap. No route exists, so a toast is shown and no polyline is drawn.
		GoogleMap map = route(start, walledIn, start, walledIn, booth("N", 400, 400, 200, 20), booth("S", 400, 580, 200, 20),
				booth("W", 400, 400, 20, 200), booth("E", 580, 400, 20, 200));
		waitFor(() -> "No route found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, map.getPolylines().size());
	}

	@Test
	public void routeIsShownOnceAfterARotation() throws Exception {
		ExhibitorBooth start = booth("Start", 100, 100, 50, 50);
		ExhibitorBooth end = booth("End", 800, 800, 50, 50);
		ActivityController<WayfindingMapFragmentActivity> controller = Robolectric.buildActivity(WayfindingMapFragmentActivity.class,
				WayfindingMapFragmentActivity.createIntent(app(), start, end, Arrays.asList(start, end), "0")).setup();
		// The activity is recreated straight after setup. The test then waits for one polyline and
		// checks that the root container has a single child.
		controller.recreate();
		mActivity = controller.get();
		mFragment = (WayfindingMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.root_container);
		waitFor(() -> mFragment.mGoogleMap != null && mFragment.mGoogleMap.getPolylines().size() == 1);
		assertEquals(1, ((ViewGroup) mActivity.findViewById(R.id.root_container)).getChildCount());
	}
}
