/*
 * Tests RouteHelper, which turns route strings into route models and into intents for the app's
 * screens. The first test follows each route through to the activity it opens and waits for the
 * text that screen should show. The second checks which malformed strings become ERROR routes and
 * how loosely well-formed ones are parsed.
 */
package me.welretor.api.impl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.AppTestCase;
import me.welretor.api.model.Route;
import me.welretor.ui.ActivityFeedFragmentActivityTest;

public class RouteHelperTest extends AppTestCase {

	@Test
	public void eachRouteOpensItsScreen() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		// Each row holds the route, the expected activity's short class name, and a text the
		// opened screen must show, or null where no text is checked.
		String[][] routes = {
				{ "dd://item/341", ".ui.phone.ItemDetailsFragmentActivity", "Acme Devices" },
				{ "dd://item/302", ".ui.phone.ItemDetailsFragmentActivity", "Building Offline-First Apps" },
				{ "dd://item/321", ".ui.phone.ItemDetailsFragmentActivity", "Maria Lopez" },
				{ "dd://profile/205", ".ui.phone.ProfileDisplayFragmentActivity", "UX Designer, Pixelworks" },
				{ "dd://leaderboard", ".ui.LeaderboardActivity", "Leaderboard" },
				{ "https://northwind.example/venue", ".ui.phone.WebsiteFragmentActivity", null },
				{ "dd://topic/13", ".ui.phone.ItemsWithDescriptionFragmentActivity", "Delta Print" },
				{ "dd://topicinfo/14", ".ui.phone.FileLinksListFragmentActivity", "Code of conduct" },
				{ "dd://map/341", ".ui.MapsActivity", null },
				{ "dd://photofeed", ".ui.phone.PhotoFeedFragmentActivity", "Photos" },
				{ "dd://about", ".ui.AboutConfirmationFragmentActivity", "Thank you! We will be in touch soon." },
				{ "dd://checkin/1103", ".ui.phone.CheckinCommentsFragmentActivity", "Packing my bags for #ndd. See you in Berlin!" },
				{ "dd://nosuchapp/7", ".ui.phone.MicroAppErrorFragmentActivity", "dd://nosuchapp/7" } };
		for (String[] route : routes) {
			Intent intent = RouteHelper.getIntentFromRoute(route[0], app(), null);
			// The route is used as the assertion message, so a failure names the route that went
			// wrong.
			assertEquals(route[0], route[1], intent.getComponent().getShortClassName());
			// The screen is built from the class named by the intent, so the activity that is
			// checked is the one the route really picks.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			if (route[2] != null) {
				// Screens load their content in the background, so the test waits until the decor
				// view's texts contain the expected one.
				waitFor(() -> ActivityFeedFragmentActivityTest.texts(screen.getWindow().getDecorView()).contains(route[2]));
			}
		}
		assertEquals("https://northwind.example/venue",
				RouteHelper.getIntentFromRoute("https://northwind.example/venue", app(), null).getStringExtra("ARGS"));
	}

	@Test
	public void malformedRoutesAreErrors() {
		// Null, empty, incomplete, survey routes with id 0 or a non-numeric suffix, and other
		// schemes all give ERROR.
		for (String url : new String[] { null, "", "dd:", "dd://survey/0", "dd://survey/5/v2", "ftp://host/x" }) {
			assertEquals(url, Route.RouteType.ERROR, RouteHelper.getRouteModelFromRoute(url).getType());
		}
		// A survey route with a numeric id and a 0 suffix parses, and its item id stays null.
		Route survey = RouteHelper.getRouteModelFromRoute("dd://survey/5/0");
		assertEquals(Route.RouteType.SURVEY, survey.getType());
		assertEquals("5", survey.getSurveyId());
		assertNull(survey.getItemId());
		// The differing case, the other scheme text and the doubled slash are still parsed as item
		// 302.
		Route item = RouteHelper.getRouteModelFromRoute("TT://Item//302");
		assertEquals(Route.RouteType.ITEM, item.getType());
		assertEquals("302", item.getItemId());
		assertTrue(RouteHelper.getIntentFromRoute("dd://activity_feed", app(), null).getComponent().getClassName()
				.endsWith(".ActivityFeedFragmentActivity"));
	}
}
