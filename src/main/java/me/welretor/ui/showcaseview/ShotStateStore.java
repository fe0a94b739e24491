/*
 * Answers whether a given single-shot tour step has already been shown; nothing is looked up until
 * setSingleShot gives it an id.
 */
package me.welretor.ui.showcaseview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads whether a single-shot ShowcaseView has been shown, from the same preferences the
 * ShowcaseView library writes ("showcase_internal", key "hasShot" + shot id).
 */
public class ShotStateStore {

	private static final String PREFS_SHOWCASE_INTERNAL = "showcase_internal";
	private static final long INVALID_SHOT_ID = -1;

	private final Context mContext;
	private long mShotId = INVALID_SHOT_ID;

	public ShotStateStore(Context context) {
		mContext = context;
	}

	public void setSingleShot(long shotId) {
		mShotId = shotId;
	}

	public boolean hasShot() {
		// Without an id no preference is read, and the answer is always false.
		if (mShotId == INVALID_SHOT_ID) {
			return false;
		}
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_SHOWCASE_INTERNAL, Context.MODE_PRIVATE);
		// For shot id 3 the key read is "hasShot3"; a missing key reads as false.
		return prefs.getBoolean("hasShot" + mShotId, false);
	}
}
