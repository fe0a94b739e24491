/*
 * handleResult gets each scan; a blank one restarts scanning, and anything else goes to
 * RouteHelper, after which the scanner closes.
 */
package me.welretor.ui;

import org.apache.commons.lang.StringUtils;

import me.dm7.barcodescanner.zbar.Result;
import me.welretor.api.impl.util.RouteHelper;

/**
 * Scans a QR code holding a link (dd://..., http(s)://...) and opens the screen it names.
 */
public class QRCodeActivity extends BaseScannerActivity {

	@Override
	public void handleResult(Result result) {
		// trimToNull turns empty or whitespace-only content into null, so a blank scan keeps the
		// scanner running.
		String route = StringUtils.trimToNull(result.getContents());
		if (route == null) {
			resumeScanning();
			return;
		}
		startActivity(RouteHelper.getIntentFromRoute(route, this, null));
		finish();
	}
}
