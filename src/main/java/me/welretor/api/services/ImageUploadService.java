/*
 * Uploads one or more photos in the background, one intent at a time on the IntentService worker
 * thread. Static helpers pack an item id, a list of image URIs and kind flags into an intent.
 * onHandleIntent encodes every image once to add up their sizes. It then encodes each image again,
 * uploads it and removes its MediaStore row. Upload progress arrives through
 * onUploadTransferUpdate and drives a foreground notification whose maximum is that byte total.
 * The URI list, counters and flags are instance fields shared by these steps, reset or cleared per
 * intent, and the outcome is shown as a toast on the main thread.
 */
package me.welretor.api.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Image;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.http.UploadProgressListener;
import me.welretor.image.ImageResizer;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;

public class ImageUploadService extends IntentService implements UploadProgressListener {

	/**
	 * The no-argument constructor passes this to IntentService as the name of its worker thread.
	 */
	public static final String SERVICE_NAME = "ImageUploaderService";
	public static final String PHOTO_UPLOAD_RESULT_KEY = "photoUploadResult";
	public static final String PHOTO_UPLOADED_ACTION = "me.welretor.photo_uploaded";
	public static final String ITEM_ID_KEY = "itemId";
	public static final String IMAGE_URIS_KEY = "imageUris";
	public static final String IS_CHECKIN_KEY = "isCheckinPhoto";
	public static final String IS_PROFILE_PHOTO_KEY = "isProfilePhoto";
	public static final String IS_CONTACT_PHOTO_KEY = "isContactPhoto";
	/**
	 * Every updateNotification call reuses this id, so each progress update replaces the same
	 * foreground notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 2603;
	
	private final IBinder mBinder = new ImageUploadBinder();
	private static final String TAG = ImageUploadService.class.getSimpleName();
	private String mCheckinId;
	/**
	 * Images of the intent being handled. onHandleIntent appends to this list, success and error
	 * both clear it, and the notification text helpers read its size.
	 */
	private ArrayList<Uri> mImageUris = new ArrayList<Uri>();
	/**
	 * Sum of the encoded JPEG lengths for the batch, used as the progress maximum; images of
	 * 300,000 and 200,000 bytes give 500,000.
	 */
	private int mImagesSize = 0;
	/**
	 * Running total of bytes reported by the upload listener across all images of the batch; it is
	 * not reset between images.
	 */
	private int mBytesUploaded = 0;
	/**
	 * Zero-based index of the image being uploaded, shown plus one in the notification, so with
	 * three images the second reads as 2 of 3.
	 */
	private int mCurrentlyUploadingPhoto = 0;
	private boolean mIsCheckinPhoto = false;
	private boolean mIsProfilePhoto = false;
	private boolean mIsContactPhoto = false;

	/**
	 * Android uses this no-argument form when it creates the service for startService.
	 */
	public ImageUploadService() {
		super(SERVICE_NAME);
	}
	
	public ImageUploadService(String name) {
		super(name);
	}
	
	/**
	 * Wraps a single URI in a list so it follows the same multi-image checkin path.
	 */
	public static void uploadCheckinPhoto(Context context, String checkinId, Uri imageUri) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(imageUri);
		uploadCheckinPhotos(context, checkinId, uris);
	}
	
	public static void uploadCheckinPhotos(Context context, String checkinId, ArrayList<Uri> imageUris) {
		Intent intent = createIntent(context, checkinId, imageUris);
		intent.putExtra(IS_CHECKIN_KEY, true);
		
		context.startService(intent);
	}
	
	public static void uploadProfilePhotos(Context context, String userId, Uri imageUri) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(imageUri);
		
		Intent intent = createIntent(context, userId, uris);
		intent.putExtra(IS_PROFILE_PHOTO_KEY, true);
		
		context.startService(intent);
	}

	/**
	 * Sets the profile flag as well as the contact flag. uploadPhoto therefore sends it through
	 * the profile branch, while getImageBytes reads the URI as a contact photo rather than a file
	 * path.
	 */
	public static void uploadContactProfilePhoto(Context context, String userId, Uri imageUri) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(imageUri);

		Intent intent = createIntent(context, userId, uris);
		intent.putExtra(IS_PROFILE_PHOTO_KEY, true);
		intent.putExtra(IS_CONTACT_PHOTO_KEY, true);

		context.startService(intent);
	}

	/**
	 * Callers add the kind flags afterwards. onHandleIntent tests them with hasExtra, so their
	 * presence, not their boolean value, selects the kind.
	 */
	private static Intent createIntent(Context context, String id, ArrayList<Uri> imageUris) {
		Intent intent = new Intent(context, ImageUploadService.class);
		intent.putExtra(ITEM_ID_KEY, id);
		intent.putExtra(IMAGE_URIS_KEY, imageUris);
		return intent;
	}
	
	/**
	 * Lets a client bound in the same process reach the running service instance directly.
	 */
	public class ImageUploadBinder extends Binder {
		ImageUploadService getsService() {
			return ImageUploadService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		mCheckinId = intent.getStringExtra(ITEM_ID_KEY);
		// Each intent's batch counts and shows its own progress.
		mImagesSize = 0;
		mBytesUploaded = 0;
		mCurrentlyUploadingPhoto = 0;
		// Read back as Serializable because the ArrayList was stored through putExtra's
		// Serializable overload; the cast is unchecked.
		ArrayList<Uri> imageUris = (ArrayList<Uri>) intent.getSerializableExtra(IMAGE_URIS_KEY);
		
		if (imageUris != null) {
			mImageUris.addAll(imageUris);
		}
		// Set before encoding starts because getImageBytes branches on the contact flag.
		mIsCheckinPhoto = intent.hasExtra(IS_CHECKIN_KEY);
		mIsProfilePhoto = intent.hasExtra(IS_PROFILE_PHOTO_KEY);
		mIsContactPhoto = intent.hasExtra(IS_CONTACT_PHOTO_KEY);

		// First loop to add up the sizes.
		for(Uri uri : mImageUris) {
			// Each image is decoded and compressed here only to measure it; the bytes are dropped
			// and rebuilt in the second loop.
			byte[] encodedData = getImageBytes(uri);
			if (encodedData == null) {
				showErrorMessageAndQuit(getString(R.string.error_uploading_photo_));
				return;
			}

			mImagesSize += encodedData.length;
		}
		
		// Shows the foreground notification with zero progress once the total is known, before any
		// byte is sent.
		updateNotification(0);

		
		for(Uri uri : mImageUris) {
			// Encoded again because the first loop kept no bytes; a null here still stops the
			// remaining images.
			byte[] encodedData = getImageBytes(uri);
			if (encodedData == null) {
				showErrorMessageAndQuit(getString(R.string.error_uploading_photo_));
				return;
			}
			
			// A failed upload stops the batch like a failed encoding: the picture is kept and no
			// success is shown.
			if (!uploadPhoto(getBaseContext(), mCheckinId, encodedData)) {
				showErrorMessageAndQuit(getString(R.string.error_uploading_photo_));
				return;
			}

			try{
				// Removes the MediaStore row whose DATA column equals the URI's path. A failure
				// here is only logged and does not change the upload result.
				getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { uri.getPath() });
			}catch(Exception e){
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
			
			// Advanced only after a successful upload, so the notification's count moves on to the
			// next image.
			mCurrentlyUploadingPhoto++;
		}
		
		// Takes the progress notification down before the success toast appears.
		stopForeground(true);
		// The toast and the event are posted to the main looper because onHandleIntent runs on the
		// worker thread, which has no looper for a Toast.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable () {
			public void run() { 
				Toast.makeText(getApplicationContext(), getSuccessfulToastText(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new PhotoUploadedEvent());
			}
		});
		
		// Cleared so the next intent starts from its own URIs, since onHandleIntent appends to
		// this list.
		mImageUris.clear();
	}
	
	/**
	 * This does not stop the service itself. The service ends when onHandleIntent returns, which
	 * the caller does right after this call. The batch's images are dropped, so a later intent
	 * uploads only its own.
	 */
	private void showErrorMessageAndQuit(final String msg) {
		mImageUris.clear();
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable () {
			public void run() { 
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
		
		stopForeground(true);
	}

	/**
	 * Returns JPEG bytes at quality 100. It returns null when decoding, orientation correction or
	 * compression yields nothing or throws, OutOfMemoryError included, and callers treat null as a
	 * failed batch.
	 */
	private byte[] getImageBytes(Uri imageUri) {
		byte[] result;
		
		try {
			// The target size applies only to file images; contact photos are decoded at their
			// stored size.
			int reqWidth = getBaseContext().getResources().getInteger(R.integer.upload_image_width);
			int reqHeight = getBaseContext().getResources().getInteger(R.integer.upload_image_height);

			Bitmap scaledBitmap;
			if (mIsContactPhoto) {
				scaledBitmap = loadContactPhotoThumbnail(imageUri.toString());
			} else {
				scaledBitmap = ImageResizer.decodeSampledBitmapFromFile(imageUri.getPath(), reqWidth, reqHeight);
			}

			// Orientation is corrected from the URI's path for both kinds, and a null bitmap from
			// either decoder passes through to the check below.
			scaledBitmap = UIUtils.correctImageOrientation(imageUri.getPath(), scaledBitmap);

			if(scaledBitmap == null) {
				result = null;
			}
			else {
				// The initial capacity is worked out from the bitmap's height. It only sizes the
				// first buffer, which grows as needed.
				ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.round(scaledBitmap.getHeight() * scaledBitmap.getHeight() * 0.9));
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				result = bos.toByteArray();
				Log.i(TAG, "Encoded image size: " + result.length);
			}
		} catch(Exception e) {
			e.printStackTrace();
			result = null;
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Opens the contact photo URI through the content resolver and decodes it at full size. It
	 * returns null if the file isn't found or has no descriptor.
	 */
	private Bitmap loadContactPhotoThumbnail(String photoData) {
		// Creates an asset file descriptor for the thumbnail file.
		AssetFileDescriptor afd = null;
		Bitmap result = null;


		try {
			// Creates a holder for the URI.
			Uri thumbUri;
			// If Android 3.0 or later
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                /*
				 * Sets the URI from the incoming PHOTO_THUMBNAIL_URI
                 */
				thumbUri = Uri.parse(photoData);
				// Otherwise (before Android 3.0)
			} else {
                /*
                 * Constructs the thumbnail URI from the photo URI encoded in the
                 * incoming photo ID column.
                 */
				thumbUri = Uri.withAppendedPath(
						Uri.withAppendedPath(
								Contacts.CONTENT_URI,
								photoData
						),
						"photo");

			}

			/*
			 * Retrieves a file descriptor from the local copy of the thumbnail URI.
			 */
			afd = getContentResolver().openAssetFileDescriptor(thumbUri, "r");

			FileDescriptor fileDescriptor = afd.getFileDescriptor();
			if (fileDescriptor != null) {
				// Decodes a file descriptor into a bitmap
				result = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null);
			}

		} catch (FileNotFoundException e) {
			return null;
		} finally {
			// Closing runs on every path, including the early return for a missing file; a failure
			// to close is ignored.
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Uploads only when the checkin or profile flag is set; otherwise nothing is sent or
	 * broadcast. The broadcast carries the Image returned by the server. Returns false when the
	 * upload failed.
	 */
	protected boolean uploadPhoto(Context context, String checkinId, byte[] imageData) {
		try {
			Image result;
			if (mIsCheckinPhoto) {
				// The service itself is passed as the progress listener, so onUploadTransferUpdate
				// receives this upload's byte counts.
				result  = ServerApi.uploadImage(checkinId, imageData, this);
				
				Intent intent = new Intent();
				intent.setAction(PHOTO_UPLOADED_ACTION);
				intent.putExtra(PHOTO_UPLOAD_RESULT_KEY, result);
				// Broadcast only after the server call returns, so an exception skips it and the
				// method returns false.
				sendBroadcast(intent);
			} else if (mIsProfilePhoto) {
				result = ServerApi.uploadProfileImage(imageData, this);

				Intent intent = new Intent();
				intent.setAction(PHOTO_UPLOADED_ACTION);
				intent.putExtra(PHOTO_UPLOAD_RESULT_KEY, result);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			CrashReportUtils.reportException(e);
			Log.e(TAG, "Error uploading photo", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Rebuilds the whole notification on each call. The tap intent opens the activity feed, and
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent with this one.
	 */
	private void updateNotification(int bytesUploaded) {
		Intent currentIntent = ActivityFeedFragmentActivity.createIntent(getBaseContext());
		PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0, currentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder notificationBuilder;
		
		notificationBuilder = new NotificationCompat.Builder(getBaseContext());

		notificationBuilder
		.setContentTitle(getString(R.string.image_upload))
		.setContentText(getContentText())
		.setSmallIcon(R.drawable.notifications_icon)
		.setProgress(mImagesSize, bytesUploaded, false)
		.setTicker(getTickerText())
		.setContentIntent(intent);
		
		Notification n = notificationBuilder.build();
		
		// Called on every progress update, which keeps the service in the foreground for the whole
		// batch.
		startForeground(NOTIFICATION_ID, n);
	}
	
	private String getContentText() {
		// A single image gets the plain text; more than one shows the position, such as 2 of 3.
		if(mImageUris.size() == 1) {
			return getString(R.string.uploading_photo_);
		} else {
			return getString(R.string.uploading_photo_blank_of_blank, mCurrentlyUploadingPhoto + 1, mImageUris.size());
		}
	}
	
	private String getTickerText() {
		if (mImageUris.size() == 1) {
			return getString(R.string.uploading_photo_);
		} else {
			return getString(R.string.uploading_photos_);
		}
	}
	
	private String getSuccessfulToastText() {
		return getString(R.string.photo_uploaded);
	}
	
	@Override
	public void onUploadTransferUpdate(long bytesWritten) {
		mBytesUploaded += bytesWritten;
		
		updateNotification(mBytesUploaded);
	}

}
