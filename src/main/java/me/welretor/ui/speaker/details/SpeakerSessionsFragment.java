/*
 * Sessions tab of the speaker details pager: it shows the speaker's linked session ids in an
 * AgendaCardFragment placed inside an observable scroll view, whose scrolling is reported to the
 * listener given by setFragmentScrollListener.
 */
package me.welretor.ui.speaker.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.cards.AgendaCardFragment;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class SpeakerSessionsFragment extends SpeakerBaseFragment {

	private StickyScrollListener mScrollListener;
	private ObservableScrollView mObservableScrollView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.speaker_sessions, container, false);

		mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.speaker_sessions_scrollview);
		// The listener must be set before the view is created; otherwise null is passed here.
		mObservableScrollView.setScrollListener(mScrollListener);

		final List<String> sessionsList = mSpeakerViewModel.getLinkedSession();

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.speaker_session_agenda_card,
						AgendaCardFragment.createInstance((ArrayList<String>) sessionsList)).commit();

		return view;
	}

	@Override
	public void setFragmentScrollListener(final StickyScrollListener callback) {
		mScrollListener = callback;
	}

	/**
	 * Null until onCreateView has run.
	 */
	@Override
	public ScrollView getScrollView() {
		return mObservableScrollView;
	}
}
