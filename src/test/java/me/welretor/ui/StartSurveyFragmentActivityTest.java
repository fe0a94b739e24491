/*
 * Answers the survey on speaker item "321" as anna. Submitting with a required answer missing must
 * be refused. A full answer must close the screen and mark the speaker card "Completed". After a
 * sync, the local survey table must record the survey as complete.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.db.tables.SurveyTable;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class StartSurveyFragmentActivityTest extends AppTestCase {

	@Test
	public void surveyFromTheSpeakersCardIsAnsweredAndMarkedDone() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		View speaker = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
				ItemDetailsFragmentActivity.createItemDetailsIntent("321", app())).setup().get().getWindow().getDecorView();
		waitFor(() -> findText(speaker, "Take survey") != null);
		tap(speaker, "Take survey");
		StartSurveyFragmentActivity survey = Robolectric.buildActivity(StartSurveyFragmentActivity.class,
				shadowOf(app()).getNextStartedActivity()).setup().get();
		View root = survey.getWindow().getDecorView();
		waitFor(() -> findText(root, "Yes") != null);
		View submit = findText(root, "Submit");

		submit.performClick();
		// A required question is still unanswered, so a toast appears and the screen stays open.
		assertEquals("Please answer every question marked with *.", ShadowToast.getTextOfLatestToast());
		assertFalse(survey.isFinishing());

		((RadioButton) findText(root, "Yes")).setChecked(true);
		((EditText) root.findViewById(R.id.survey_question_free_text)).setText("Great talk");
		submit.performClick();
		// Submitting finishes the screen asynchronously.
		waitFor(survey::isFinishing);
		waitFor(() -> findText(speaker, "Completed") != null);

		// sync(true) brings the server's state into the local tables before they are queried.
		sync(true);
		// Ordered by survey id, the first row is the item's first survey, and its complete column
		// must be 1.
		Cursor cursor = app().getContentResolver().query(SurveyTable.buildSurveysForItemUri("321"),
				new String[] { "survey_reference.complete" }, null, null, "surveys.survey_id");
		assertNotNull(cursor);
		cursor.moveToFirst();
		assertEquals(1, cursor.getInt(0));
		cursor.close();
	}
}
