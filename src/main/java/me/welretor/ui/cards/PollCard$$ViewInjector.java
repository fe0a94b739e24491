/*
 * Binds each of PollCard's eight view fields to the child view with the matching resource id, and
 * later clears them. inject runs from ButterKnife.inject in PollCard.setup, after the layout has
 * been inflated. Every lookup is required, so a missing id makes the finder fail, and its message
 * quotes the field name given here. reset sets all eight fields to null, so the card stops holding
 * references to its child views.
 */
package me.welretor.ui.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.views.CircularPersonView;

public class PollCard$$ViewInjector {
	/**
	 * Each cast assumes the layout puts a view of the field's type at that id.
	 * mActionButtonDivider is the only field kept as a plain View.
	 */
	public static void inject(ButterKnife.Finder finder, final me.welretor.ui.cards.PollCard target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.poll_card_polling_countdown_text, "field 'mCountdownText'");
		target.mCountdownText = (TextView) view;

		view = finder.findRequiredView(source, R.id.poll_card_action_button, "field 'mActionButton'");
		target.mActionButton = (TextView) view;

		view = finder.findRequiredView(source, R.id.poll_card_action_button_divider, "field 'mActionButtonDivider'");
		target.mActionButtonDivider = view;

		view = finder.findRequiredView(source, R.id.poll_card_completed_poll_text, "field 'mCompletedPollText'");
		target.mCompletedPollText = (TextView) view;

		view = finder.findRequiredView(source, R.id.poll_card_responders, "field 'mResponders'");
		target.mResponders = (HorizontalPersonListView) view;

		view = finder.findRequiredView(source, R.id.poll_card_poll_name, "field 'mPollName'");
		target.mPollName = (TextView) view;

		view = finder.findRequiredView(source, R.id.poll_card_complete_checkmark, "field 'mCompleteCheckmark'");
		target.mCompleteCheckmark = (ImageView) view;

		view = finder.findRequiredView(source, R.id.poll_card_completed_poll_user, "field 'mCompletedPollUser'");
		target.mCompletedPollUser = (CircularPersonView) view;
	}

	/**
	 * Clears the same eight fields that inject assigns, one for one.
	 */
	public static void reset(me.welretor.ui.cards.PollCard target) {
		target.mCountdownText = null;
		target.mActionButton = null;
		target.mActionButtonDivider = null;
		target.mCompletedPollText = null;
		target.mResponders = null;
		target.mPollName = null;
		target.mCompleteCheckmark = null;
		target.mCompletedPollUser = null;
	}
}
