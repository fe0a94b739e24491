/*
 * Rates and reviews speaker item "321" as anna, then checks the full reviews list. tapStar()
 * clicks star views directly. The review dialog is read through ShadowDialog and its refusal
 * through ShadowToast.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.cards.ReviewCardView;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.DDRatingBar;

public class RatingListFragmentTest extends AppTestCase {

	/**
	 * Star n is child n - 1 of the rating bar, so passing 4 taps the fourth star.
	 */
	private static void tapStar(View ratingBar, int stars) {
		((ViewGroup) ratingBar).getChildAt(stars - 1).performClick();
	}

	@Test
	public void starsAndReviewShowInTheRatingCardAndTheReviewsList() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		View speaker = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
				ItemDetailsFragmentActivity.createItemDetailsIntent("321", app())).setup().get().getWindow().getDecorView();
		waitFor(() -> findText(speaker, "Add a review") != null);

		tap(speaker, "Add a review");
		settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// OK with no stars must be refused with a toast while the dialog stays open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Please pick from 1 to 5 stars.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.cancel();

		tapStar(speaker.findViewById(R.id.rating_card_user_rating), 4);
		// The star tap alone saves the rating, so the test waits for it in the user cache before
		// writing the review.
		waitFor(() -> UserContextCacheImpl.getInstance().getRating("321") != null);

		tap(speaker, "Add a review");
		// Lets the new dialog show before it is read.
		settle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.rating_dialog_comment)).setText("Clear and useful");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> findText(speaker, "Clear and useful") != null);
		assertNotNull(findText(speaker, "Edit your review"));
		// The card must show the comment, offer editing, and keep the 4 stars.
		assertEquals(4, ((DDRatingBar) speaker.findViewById(R.id.rating_card_user_rating)).getRating());

		tap(speaker, "See all reviews");
		View reviews = Robolectric.buildActivity(RatingListFragmentActivity.class, shadowOf(app()).getNextStartedActivity())
				.setup().get().getWindow().getDecorView();
		waitFor(() -> findText(reviews, "Always worth hearing.") != null);
		View own = findText(reviews, "Anna Berg");
		// Climbs from anna's name to her review card, so the comment is looked for in her card
		// only.
		while (!(own instanceof ReviewCardView)) {
			own = (View) own.getParent();
		}
		assertNotNull(findText(own, "Clear and useful"));
		assertNotNull(findText(reviews, "2 ratings"));
		// Two ratings averaging 4.5 with anna's 4 means the other rating is 5, since (4 + 5) / 2 =
		// 4.5.
		assertNotNull(findText(reviews, "4.5"));
	}
}
