/*
 * Works on the scanner's callback. A blank code resumes scanning and nothing else happens. A
 * readable code queues one lead, starts the offline cache service that sends it, and closes the
 * screen.
 */
package me.welretor.ui;

import android.content.Intent;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

import me.dm7.barcodescanner.zbar.Result;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.Route;
import me.welretor.api.model.v2.Lead;
import me.welretor.util.offline.CacheBoundService;

/**
 * Scans an attendee's badge: its QR code holds the user id (or a dd://profile/<id> link). The
 * person becomes a lead in the offline queue, the sync starts and the screen closes.
 */
public class LeadScannerActivity extends BaseScannerActivity {

	@Override
	public void handleResult(Result result) {
		// Empty or white-space-only contents become null, and scanning goes on.
		String code = StringUtils.trimToNull(result.getContents());
		if (code == null) {
			resumeScanning();
			return;
		}
		Route route = RouteHelper.getRouteModelFromRoute(code);
		String leadUserId = route.getType() == Route.RouteType.PROFILE ? route.getItemId() : code;
		WelreTorApplication.getInstance().provideLeadTaskQueue().add(Lead.createScannedLead(leadUserId, StateManager.getUserId(this)));
		// The queued lead is sent when the service runs, not in this activity.
		startService(new Intent(this, CacheBoundService.class));
		Toast.makeText(this, R.string.lead_scanned, Toast.LENGTH_SHORT).show();
		finish();
	}
}
