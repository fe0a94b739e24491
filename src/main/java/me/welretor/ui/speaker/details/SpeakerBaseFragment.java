package me.welretor.ui.speaker.details;

import android.support.v4.app.Fragment;

import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;

/**
 * Callers must call setSpeakerViewModel before the fragment's view is created, because subclasses
 * read it in onCreateView.
 */
public abstract class SpeakerBaseFragment extends Fragment implements StickyFragmentHelper{
	protected SpeakerViewModel mSpeakerViewModel;
	
	public void setSpeakerViewModel(SpeakerViewModel speakerViewModel) {
		this.mSpeakerViewModel = speakerViewModel;
	}

	
	@Override
	public void syncScroll(float scrollY) {
		// The scroll offset is negated. For example, scrollY -120 scrolls the view to y = 120.
		// Before the view exists there is nothing to scroll.
		if(getScrollView() != null)
			getScrollView().scrollTo(0, (int) -scrollY);
	}
}
