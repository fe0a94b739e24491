package me.welretor.ui.speaker.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;

/**
 * Callers must call setSpeakerViewModel before the fragment's view is created, because subclasses
 * read it in onCreateView. A page that the fragment manager restores gets it back from its saved
 * state.
 */
public abstract class SpeakerBaseFragment extends Fragment implements StickyFragmentHelper{
	protected SpeakerViewModel mSpeakerViewModel;
	
	public void setSpeakerViewModel(SpeakerViewModel speakerViewModel) {
		this.mSpeakerViewModel = speakerViewModel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mSpeakerViewModel == null && savedInstanceState != null) {
			mSpeakerViewModel = (SpeakerViewModel) savedInstanceState.getSerializable("SPEAKER");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("SPEAKER", mSpeakerViewModel);
	}

	
	@Override
	public void syncScroll(float scrollY) {
		// The scroll offset is negated. For example, scrollY -120 scrolls the view to y = 120.
		// Before the view exists there is nothing to scroll.
		if(getScrollView() != null)
			getScrollView().scrollTo(0, (int) -scrollY);
	}
}
