/*
 * Turns a URL into a bitmap by keeping a download of it in a subdirectory of the app cache dir:
 * the set ImageCache's directory name, or http when none is set. An existing file is decoded
 * straight away; otherwise the file is fetched first. Decoding goes through the inherited sampling
 * at mImageSize, and loadImage drives this off the main thread.
 */
package me.welretor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import me.welretor.util.LogUtils;

/**
 * An ImageResizer for http(s) URLs: each image is downloaded once into the cache directory and
 * decoded from there.
 */
public class ImageFetcher extends ImageResizer {
	private static final String TAG = LogUtils.getTag(ImageFetcher.class);
	private static final String HTTP_CACHE_DIR = "http";

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(String data) {
		// Must use the same directory name as when the file was saved, or the earlier download
		// isn't found and the image is fetched again.
		File dir = new File(mContext.getCacheDir(), mImageCache == null ? HTTP_CACHE_DIR : mImageCache.getDiskCacheDir());
		File file = new File(dir, Integer.toHexString(data.hashCode()));
		// The file's presence alone counts as a finished download, so nothing is fetched again
		// while it exists.
		if (!file.exists()) {
			dir.mkdirs();
			if (!download(data, file)) {
				return null;
			}
		}
		return decodeSampledBitmapFromFile(file.getPath(), mImageSize, mImageSize);
	}

	private boolean download(String url, File file) {
		HttpURLConnection connection = null;
		// Bytes go to a .part file that is renamed only once complete, so a broken transfer never
		// leaves a file that processBitmap would take as finished.
		File partial = new File(file.getPath() + ".part");
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			Utils.copy(connection.getInputStream(), partial);
			// A failed rename gives false, so processBitmap returns null for this request.
			return partial.renameTo(file);
		} catch (IOException e) {
			Log.w(TAG, "Can't download " + url, e);
			// Removes the partial file so the next request starts over.
			partial.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
