/*
 * Checks the QR scanner: a code holding a route opens that route's screen and closes the scanner,
 * while a blank code is ignored. code() builds the scanner library's result the way a scan would
 * hand it over.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.dm7.barcodescanner.zbar.Result;
import me.welretor.AppTestCase;
import me.welretor.api.impl.util.RouteHelper;

public class QRCodeActivityTest extends AppTestCase {

	/**
	 * Only the contents are set, since handleResult is checked on them alone.
	 */
	private static Result code(String contents) {
		Result result = new Result();
		result.setContents(contents);
		return result;
	}

	@Test
	public void aScannedRouteOpensItsScreen() {
		QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class,
				RouteHelper.getIntentFromRoute("dd://qrcodescanner", app(), null)).setup().get();
		// A blank scan must leave the scanner open for another try.
		scanner.handleResult(code(" "));
		assertFalse(scanner.isFinishing());

		scanner.handleResult(code("dd://map/343"));
		assertTrue(scanner.isFinishing());
		Intent map = shadowOf(scanner).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		// The last part of the route, 343, becomes the map screen's ARGS.
		assertEquals("343", map.getStringExtra("ARGS"));
	}
}
