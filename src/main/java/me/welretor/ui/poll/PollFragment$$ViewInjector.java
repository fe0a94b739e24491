/*
 * Looks up each view PollFragment needs in the source by id and stores it in the target's fields.
 * It fails at once when any required view is missing from the layout. Single views go straight
 * into their fields. mAnswers, mShowResultsOnlyViews and mSubmitAnswerOnlyViews each get a list,
 * so the fragment can show, hide or fill a group of views together. It must run after the layout
 * is inflated and before the fragment reads any of these fields.
 */
package me.welretor.ui.poll;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.ColoredButton;

/**
 * Binds PollFragment's annotated fields to views by id when ButterKnife.inject runs. The fields must
 * stay non-private for these direct assignments.
 */
public class PollFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final me.welretor.ui.poll.PollFragment target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.poll_title, "field 'mTitle'");
		target.mTitle = (TextView) view;

		view = finder.findRequiredView(source, R.id.poll_number_of_responses, "field 'mNumberOfResponses'");
		target.mNumberOfResponses = (TextView) view;

		view = finder.findRequiredView(source, R.id.poll_bottom_button, "field 'mActionButton'");
		target.mActionButton = (ColoredButton) view;

		view = finder.findRequiredView(source, R.id.poll_bottom_button_progress, "field 'mRefreshProgressBar'");
		target.mRefreshProgressBar = (ProgressBar) view;

		view = finder.findRequiredView(source, R.id.poll_bottom_button_progress_indeterminate, "field 'mRefreshProgressBarLoading'");
		target.mRefreshProgressBarLoading = (ProgressBar) view;

		view = finder.findRequiredView(source, R.id.poll_answers_container, "field 'mAnswersContainer'");
		target.mAnswersContainer = (LinearLayout) view;

		// The five answer views go into the list in id order, so poll_answer_1 is index 0 and
		// poll_answer_5 is index 4; a layout with fewer than five of them throws.
		target.mAnswers = ButterKnife.Finder.listOf(
				(PollAnswerItemView) finder.findRequiredView(source, R.id.poll_answer_1, "field 'mAnswers'"),
				(PollAnswerItemView) finder.findRequiredView(source, R.id.poll_answer_2, "field 'mAnswers'"),
				(PollAnswerItemView) finder.findRequiredView(source, R.id.poll_answer_3, "field 'mAnswers'"),
				(PollAnswerItemView) finder.findRequiredView(source, R.id.poll_answer_4, "field 'mAnswers'"),
				(PollAnswerItemView) finder.findRequiredView(source, R.id.poll_answer_5, "field 'mAnswers'"));

		target.mShowResultsOnlyViews = ButterKnife.Finder.listOf(
				finder.findRequiredView(source, R.id.poll_bottom_syncing_container, "field 'mShowResultsOnlyViews'"));

		// poll_bottom_button is the same view as mActionButton, so showing or hiding this group
		// also shows or hides the action button.
		target.mSubmitAnswerOnlyViews = ButterKnife.Finder.listOf(
				finder.findRequiredView(source, R.id.poll_bottom_button, "field 'mSubmitAnswerOnlyViews'"));
	}
}
