/*
 * Subclasses implement handleResult and call resumeScanning when they want the view to deliver
 * another code. The camera runs only between onResume and onPause, and only once the permission is
 * held. The view is set up in onCreate, and the permission request is made there.
 */
package me.welretor.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.util.LogUtils;

/**
 * Full-screen QR code scanner; each code read reaches handleResult. Without a camera, its
 * permission or the native decoder the screen says so.
 */
public abstract class BaseScannerActivity extends Activity implements ZBarScannerView.ResultHandler {
	private static final String TAG = LogUtils.getTag(BaseScannerActivity.class);
	/**
	 * Request code for the camera permission; it is the only request this activity makes, so the
	 * result handler does not check it.
	 */
	private static final int CAMERA_PERMISSION_REQUEST = 1;

	private ZBarScannerView mScannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanner_activity);
		// A LinkageError, such as a native library that cannot load, is caught here. The screen
		// then shows the unavailable message and never asks for the camera.
		try {
			mScannerView = new ZBarScannerView(this);
			mScannerView.setFormats(Collections.singletonList(BarcodeFormat.QRCODE));
			((ViewGroup) findViewById(R.id.scanner_container)).addView(mScannerView);
		} catch (LinkageError e) {
			Log.w(TAG, "No barcode decoder", e);
			showScannerUnavailable();
			return;
		}
		// When the permission is granted, the activity resumes after the dialog, and onResume then
		// starts the camera.
		if (!hasCameraPermission()) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION_REQUEST);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The permission is checked on every resume, because it may have been granted or revoked
		// while the activity was away.
		if (mScannerView != null && hasCameraPermission()) {
			mScannerView.setResultHandler(this);
			mScannerView.startCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScannerView != null) {
			mScannerView.stopCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, as when the request is cancelled, is treated as a denial.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			showScannerUnavailable();
		}
	}

	/**
	 * Gives the view this handler again so the preview continues and the next code can be read.
	 */
	protected void resumeScanning() {
		if (mScannerView != null) {
			mScannerView.resumeCameraPreview(this);
		}
	}

	private boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	private void showScannerUnavailable() {
		findViewById(R.id.scanner_unavailable).setVisibility(View.VISIBLE);
	}
}
