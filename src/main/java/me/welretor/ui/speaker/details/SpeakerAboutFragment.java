/*
 * Shows a speaker's description in a web card and attaches survey and rating cards for the
 * speaker's item. The scroll listener from setFragmentScrollListener is handed to the scroll view
 * in onCreateView, so it must be set before the view is created. getScrollView then lets the base
 * class sync scrolling across pages.
 */
package me.welretor.ui.speaker.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import me.welretor.R;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.SurveyCardFragment;
import me.welretor.ui.cards.WebCardView;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

import org.apache.commons.lang.StringUtils;

public class SpeakerAboutFragment extends SpeakerBaseFragment {

	private StickyScrollListener mScrollListener;
    private ObservableScrollView mObservableScrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.speaker_about, container, false);
		
		// getScrollView returns null until this assignment runs, and the base class's syncScroll
		// checks for that.
		mObservableScrollView = (ObservableScrollView) root.findViewById(R.id.speaker_about_scrollview);
		mObservableScrollView.setScrollListener(mScrollListener);
		
		// Set Web Viewer
		WebCardView webCardView = (WebCardView) root.findViewById(R.id.speaker_about_web_card);
		webCardView.setTitleVisibility(View.GONE);
		// A blank description hides the whole card instead of showing an empty web view.
		if(StringUtils.isNotBlank(mSpeakerViewModel.getDescription())){
			webCardView.setWebViewData(mSpeakerViewModel.getDescription());
		} else {
			webCardView.setVisibility(View.GONE);
		}
		
		// Set Survey and Feedback Cards
		getFragmentManager().beginTransaction()
				.replace(R.id.speaker_about_survey_card, 
						SurveyCardFragment.createInstance(mSpeakerViewModel.getItemId()))
				.replace(R.id.speaker_about_rating_card, 
						RatingCardFragment.createInstance(mSpeakerViewModel.getItemId(), mSpeakerViewModel.getName()))
				.commit();

		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setFragmentScrollListener(StickyScrollListener callback) {
		// Only stores the callback; if this is called after onCreateView, the existing scroll view
		// keeps the old listener.
		mScrollListener = callback;
	}

	@Override
	public ScrollView getScrollView() {
		return mObservableScrollView;
	}
}
