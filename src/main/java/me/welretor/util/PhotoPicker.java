/*
 * Runs a two-step flow through startActivityForResult. The dialog starts the camera or the
 * gallery, and handleOnActivityResult takes that result and starts a crop. A second result, with
 * CROP, then delivers the cropped file to the handler. The camera and crop output files are kept
 * in the cache's photos directory and are exposed to other apps through the FileProvider.
 * mCameraFile and mCropFile carry the target file from the starting call to the later result, so
 * the same instance must receive the results. It works from either an Activity or a Fragment,
 * depending on which constructor was used.
 */
package me.welretor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.image.Utils;

/**
 * Takes a photo with the camera or picks one from the gallery, lets the user crop it square when
 * the device can, and hands the result to the handler as a file Uri (null when it can't be read).
 * A picture shared to the app (request SHARED) goes to the handler as it is.
 */
public class PhotoPicker {
	/**
	 * Request codes passed to startActivityForResult; the host must forward its results for these
	 * codes to handleOnActivityResult.
	 */
	public static final int CAMERA = 9991;
	public static final int GALLERY = 9992;
	public static final int CROP = 9993;
	public static final int SHARED = 9994;
	private static final String PHOTO_DIR = "photos";

	public interface CroppedPhotoHandler {
		void handleCroppedPhoto(Uri imageUri);
	}

	/**
	 * Exactly one of mActivity and mFragment is non-null, as set by the chosen constructor.
	 */
	private final Activity mActivity;
	private final Fragment mFragment;
	private final CroppedPhotoHandler mHandler;
	/**
	 * Set when the camera starts and read when its result arrives; it stays null until then, so a
	 * CAMERA result without takePhoto does nothing.
	 */
	private File mCameraFile;
	private File mCropFile;

	public PhotoPicker(Activity activity, CroppedPhotoHandler handler) {
		mActivity = activity;
		mFragment = null;
		mHandler = handler;
	}

	public PhotoPicker(Fragment fragment, CroppedPhotoHandler handler) {
		mActivity = null;
		mFragment = fragment;
		mHandler = handler;
	}

	private Activity getActivity() {
		// With a fragment, the activity is looked up on every call, so it is null while the
		// fragment is detached.
		return mFragment != null ? mFragment.getActivity() : mActivity;
	}

	private void start(Intent intent, int requestCode) {
		if (mFragment != null) {
			// Starting from the fragment routes the result to the fragment's onActivityResult, not
			// the activity's.
			mFragment.startActivityForResult(intent, requestCode);
		} else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	private File newPhotoFile(String prefix) {
		File dir = new File(getActivity().getCacheDir(), PHOTO_DIR);
		// mkdirs returns false when the directory already exists; its result is not needed.
		dir.mkdirs();
		// The millisecond clock keeps names apart between calls, giving the prefix, then the
		// current milliseconds, then .jpg.
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	private Uri shareUri(File file) {
		// Builds a content Uri for the cache file so the camera or crop app can write it; the
		// authority comes from resources and must match the FileProvider declaration.
		return FileProvider.getUriForFile(getActivity(), getActivity().getString(R.string.file_provider_authority), file);
	}

	public void showSelectPhotoDialog(final String cancelActionName, final HashMap<String, String> metadata) {
		// One listener serves both the back or outside cancel and the Cancel button, so both are
		// tracked the same way.
		final DialogInterface.OnCancelListener cancelTracker = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DDTracker.getInstance().trackActionWithMetadata(cancelActionName, null, metadata);
			}
		};
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.select_photo)
				.setItems(new CharSequence[] { getActivity().getString(R.string.take_photo), getActivity().getString(R.string.choose_from_gallery) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Index 0 is the take-photo item and anything else is the gallery,
								// in the order of the array above.
								if (which == 0) {
									takePhoto();
								} else {
									start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
								}
							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelTracker.onCancel(dialog);
					}
				})
				.setOnCancelListener(cancelTracker)
				.show();
	}

	private void takePhoto() {
		mCameraFile = newPhotoFile("camera_");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this Uri, so its result carries no data and CAMERA
		// reads the stored file instead.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(mCameraFile));
		// Lets the camera app read and write the content Uri it was given.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		start(intent, CAMERA);
	}

	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results end here, and the handler is not called.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA:
			if (mCameraFile != null) {
				// The cropper reads the content Uri; the file Uri is what the handler gets if no
				// crop screen exists.
				crop(shareUri(mCameraFile), Uri.fromFile(mCameraFile));
			}
			break;
		case GALLERY:
			// The gallery returns a content Uri. toFileUri turns it into a file Uri, and a null
			// from it makes crop pass null straight to the handler.
			crop(data.getData(), toFileUri(data.getData()));
			break;
		case CROP:
			// A missing or zero-length crop file, meaning the cropper wrote nothing, reaches the
			// handler as null.
			mHandler.handleCroppedPhoto(mCropFile != null && mCropFile.length() > 0 ? Uri.fromFile(mCropFile) : null);
			break;
		case SHARED:
			// Shared pictures skip the crop entirely and are only converted to a file Uri.
			mHandler.handleCroppedPhoto(toFileUri((Uri) data.getParcelableExtra(Intent.EXTRA_STREAM)));
			break;
		default:
			break;
		}
	}

	private Uri toFileUri(Uri uri) {
		// Null and file-scheme Uris (any letter case) pass through unchanged; other schemes are
		// resolved by Utils.getRealPathFromURI.
		if (uri == null || "file".equalsIgnoreCase(uri.getScheme())) {
			return uri;
		}
		return Utils.getRealPathFromURI(getActivity(), uri);
	}

	/**
	 * Offers the photo to the device's crop screen; without one the uncropped file goes to the
	 * handler.
	 */
	private void crop(Uri source, Uri fileUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		// When there is no file Uri, or no app handles the crop action, the handler gets fileUri
		// directly (possibly null) and no CROP result will follow.
		if (fileUri == null || intent.resolveActivity(getActivity().getPackageManager()) == null) {
			mHandler.handleCroppedPhoto(fileUri);
			return;
		}
		// Each crop gets a new file, which the later CROP result checks by its length.
		mCropFile = newPhotoFile("crop_");
		intent.putExtra("crop", "true");
		// Equal aspect values ask the crop screen for a square selection.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(mCropFile));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		start(intent, CROP);
	}
}
