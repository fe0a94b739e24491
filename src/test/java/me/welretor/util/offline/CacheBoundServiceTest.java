/*
 * Checks that a lead scanned while offline is kept in the lead task queue and listed as waiting,
 * and that it is sent once the network comes back. Going offline means two things here: the API
 * base URL points at a closed local port, and ConnectivityManager reports no active network. Going
 * back online restores the real server URL and a connected Wi-Fi network. The test waits on the
 * list's texts in both states and on the status line above the list.
 */
package me.welretor.util.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;

import me.dm7.barcodescanner.zbar.Result;
import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;

public class CacheBoundServiceTest extends AppTestCase {

	/**
	 * Sets the API base URL property, then runs app().initialize() again. It then makes
	 * ConnectivityManager report either a connected Wi-Fi network or none, and sends the
	 * connectivity broadcast so receivers react to the change.
	 */
	private void setNetwork(boolean connected, String baseUrl) {
		System.setProperty("api_base_url", baseUrl);
		app().initialize();
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
				: null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void aLeadWaitsForTheNetworkAndIsSentWhenItReturns() throws Exception {
		signIn("carla@example.com", "welcome3", "1");
		// The real server URL is kept so it can be put back when the network returns.
		String server = System.getProperty("api_base_url");
		int deadPort;
		// Port 0 asks for any free port. The socket is closed at once, so the port is left with
		// nothing listening and connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		setNetwork(false, "http://127.0.0.1:" + deadPort + "/");

		Result code = new Result();
		code.setContents("204");
		// The scanned code goes straight to the scanner activity's handler, as if the camera had
		// read it.
		Robolectric.buildActivity(LeadScannerActivity.class).setup().get().handleResult(code);
		settle();
		ActivityController<LeadListFragmentActivity> leads = Robolectric.buildActivity(LeadListFragmentActivity.class).setup();
		View list = leads.get().findViewById(android.R.id.list);
		TextView status = (TextView) leads.get().findViewById(R.id.lead_status_overview_textview);
		// Polls until the new lead's row shows that it is waiting; only after that are its details
		// and the status line checked.
		waitFor(() -> findText(list, "Waiting to sync") != null);
		settle();
		assertNotNull(findText(list, "Attendee 204"));
		assertEquals("Waiting for network", status.getText().toString());

		// Restores the saved server URL and a connected network, which should let the queued lead
		// go out.
		setNetwork(true, server);
		waitFor(() -> findText(list, "iOS Developer, Skyline Labs, Synced") != null);
		assertEquals("All leads synced", status.getText().toString());
		// Once the lead is synced, nothing may be left in the task queue.
		assertEquals(null, app().provideLeadTaskQueue().peek());
		leads.pause().stop().destroy();
	}
}
