/*
 * Holds one in-memory LRU of decoded bitmaps per cache directory name, shared across the process
 * through a static registry, and records that name for disk files. ImageResizer reads and fills
 * the memory side. ImageFetcher uses the name to choose the subdirectory of the cache dir that its
 * downloads go to.
 */
package me.welretor.image;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache of decoded bitmaps, one per cache directory name and shared by every screen that
 * asks for it. Downloads for a cache are kept in the cache directory of that name.
 */
public class ImageCache {
	/**
	 * Keyed by directory name. Only findOrCreateCache, which is synchronized, reads or writes it.
	 */
	private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final String mDiskCacheDir;

	public static class ImageCacheParams {
		private final String mDiskCacheDir;
		/**
		 * A budget in bytes, an eighth of the heap limit; for example, a 64 MB limit gives 8 MB.
		 */
		private int mMemoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

		public ImageCacheParams(String diskCacheDir) {
			mDiskCacheDir = diskCacheDir;
		}
	}

	private ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.mDiskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(params.mMemoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes, matching the byte budget, so eviction follows memory use rather
				// than the number of bitmaps.
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * The first params seen for a directory name decide the cache; later calls with the same name
	 * get that same instance, and their memory size is ignored.
	 */
	public static synchronized ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams params) {
		ImageCache cache = sCaches.get(params.mDiskCacheDir);
		if (cache == null) {
			cache = new ImageCache(params);
			sCaches.put(params.mDiskCacheDir, cache);
		}
		return cache;
	}

	Bitmap getBitmap(String key) {
		return mMemoryCache.get(key);
	}

	void addBitmap(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	String getDiskCacheDir() {
		return mDiskCacheDir;
	}
}
