/*
 * Loads bitmaps off the main thread into image views, downsampled to about mImageSize on each
 * side. loadImage tags the view with the request, serves a cache hit at once, and otherwise runs
 * processBitmap on the thread pool. It caches the result and sets it only if the view still
 * carries the same tag. Subclasses change only where processBitmap gets the pixels from.
 */
package me.welretor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads images from files off the main thread, scaled down to about the given size, into image
 * views (memory-cached when an ImageCache is set).
 */
public class ImageResizer {
	protected final Context mContext;
	protected final int mImageSize;
	protected ImageCache mImageCache;

	public ImageResizer(Context context, int imageSize) {
		// The application context is kept so that background work holds no activity.
		mContext = context.getApplicationContext();
		mImageSize = imageSize;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	/**
	 * The view shows the image for the last data it was given, also when it is recycled meanwhile.
	 */
	public void loadImage(final String data, final ImageView imageView) {
		if (data == null || imageView == null) {
			return;
		}
		// The tag is set before the cache check, so that a task still running for an earlier
		// request on this view sees a different tag and leaves the view alone.
		imageView.setTag(data);
		Bitmap cached = mImageCache == null ? null : mImageCache.getBitmap(data);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return processBitmap(data);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				if (mImageCache != null) {
					// The result is cached even when the view has moved on, so the next request
					// for this data is a hit.
					mImageCache.addBitmap(data, bitmap);
				}
				if (data.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected Bitmap processBitmap(String data) {
		return decodeSampledBitmapFromFile(data, mImageSize, mImageSize);
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that keeps it at least reqWidth by
	 * reqHeight; null when the file can't be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the image size, so no pixel memory is used for this pass.
		BitmapFactory.decodeFile(filename, options);
		int inSampleSize = 1;
		// Example: a 1000x800 image with a 200 target goes to 2 (500x400) and then 4 (250x200),
		// and stops before 8 because 125 is below 200; sample 4 decodes 250x200. If the size can't
		// be read, the loop never runs for a positive target.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		// The second pass decodes the pixels at the chosen reduction; this call is what returns
		// null for a file that can't be decoded.
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
}
