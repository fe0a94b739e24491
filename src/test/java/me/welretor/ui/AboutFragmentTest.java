/*
 * Checks the About screen's learn-how button: it asks for confirmation in a dialog, starts nothing
 * when declined, and when accepted finishes the screen and opens the confirmation screen. Both
 * answers are tried on the same activity, declining first.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.welretor.AppTestCase;
import me.welretor.R;

public class AboutFragmentTest extends AppTestCase {

	@Test
	public void declareInterestAfterConfirming() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		AboutFragmentActivity about = Robolectric.buildActivity(AboutFragmentActivity.class).setup().get();
		about.findViewById(R.id.about_learn_how_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// settle gives a declined request time to act, so finding no started activity means
		// nothing was started.
		settle();
		assertNull(shadowOf(about).getNextStartedActivity());

		about.findViewById(R.id.about_learn_how_button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes only after the positive answer has been processed, so the test waits
		// for that before looking for the started activity.
		waitFor(about::isFinishing);
		assertEquals(AboutConfirmationFragmentActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}
}
