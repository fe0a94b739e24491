/*
 * Tests the exhibitor's lead list. Each test signs in, sets up LeadListFragmentActivity and tears
 * it down afterwards. One test follows a badge scan from the scan button through
 * LeadScannerActivity to a second synced lead in the list. The other exports the leads through the
 * options menu and checks the CSV sent through a chooser.
 */
package me.welretor.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zbar.Result;
import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.ui.LeadScannerActivity;

public class LeadListFragmentActivityTest extends AppTestCase {

	private ActivityController<LeadListFragmentActivity> mController;
	private LeadListFragmentActivity mActivity;

	@Before
	public void openLeads() throws Exception {
		signIn("carla@example.com", "welcome3", "1");
		mController = Robolectric.buildActivity(LeadListFragmentActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void closeLeads() {
		// Runs the rest of the lifecycle after each test so the activity is destroyed before the
		// next one starts.
		mController.pause().stop().destroy();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private View list() {
		return mActivity.findViewById(android.R.id.list);
	}

	@Test
	public void aScannedBadgeBecomesASyncedLead() throws Exception {
		// The list starts with one synced lead; the count text is polled because the leads load
		// asynchronously.
		waitFor(() -> text(R.id.lead_count_textview).equals("Total scanned leads: 1"));
		assertNotNull(findText(list(), "Backend Engineer, Blue Owl Software, Synced"));

		findText(mActivity.findViewById(R.id.microapps_qr_code_button), "Scan a badge").performClick();
		Intent scan = shadowOf(mActivity).getNextStartedActivity();
		// The scanner is built from the intent the scan button started and is handed a Result
		// holding a profile route, as a scan would deliver it.
		LeadScannerActivity scanner = Robolectric.buildActivity(LeadScannerActivity.class, scan).setup().get();
		Result code = new Result();
		code.setContents("dd://profile/204");
		scanner.handleResult(code);
		assertTrue(scanner.isFinishing());
		assertEquals("Lead added", ShadowToast.getTextOfLatestToast());

		// After the scan the new lead shows its title, company and Synced, the total rises to 2
		// and the status line reports all leads synced.
		waitFor(() -> findText(list(), "iOS Developer, Skyline Labs, Synced") != null);
		assertNotNull(findText(list(), "David Evans"));
		assertEquals("Total scanned leads: 2", text(R.id.lead_count_textview));
		assertEquals("All leads synced", text(R.id.lead_status_overview_textview));
	}

	@Test
	public void exportSendsTheLeadsAsCsv() throws Exception {
		waitFor(() -> findText(list(), "Farid Ghani") != null);
		// The menu item is delivered through onMenuItemSelected with a RoboMenuItem, without
		// inflating the menu.
		mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.export_leads));

		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/csv", send.getType());
		// Every field is quoted, an empty phone gives an empty quoted field, and the header line
		// and each row end with a newline.
		assertEquals("First name,Last name,Title,Company,Email,Phone,Notes\n"
				+ "\"Farid\",\"Ghani\",\"Backend Engineer\",\"Blue Owl Software\",\"farid.ghani@example.com\",\"\",\"Wants a quote for 20 scanners.\"\n",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
