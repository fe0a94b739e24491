/*
 * Supplies the one to three pages of a speaker's details from one SpeakerViewModel. The
 * constructor computes two flags, whether the speaker has linked sessions and whether any contact
 * field is filled, and getCount, getPagerFragment and getPageTitle all derive the tab layout from
 * them. Each instantiated page is kept by position so the details fragment can push scroll
 * positions to pages other than the visible one.
 */
package me.welretor.ui.speaker.details;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

import org.apache.commons.lang.StringUtils;

public class SpeakerDetailsPagerAdapter extends StickyPagerAdapter {

    /**
     * Upper bound of tabs; getCount removes one for each missing section.
     */
    private static final int SPEAKER_PAGER_TABS = 3;

    private SparseArray<SpeakerBaseFragment> mRegisteredFragment = new SparseArray<SpeakerBaseFragment>();
    private SpeakerViewModel mSpeakerViewModel;
    private boolean mHasSessions;
    private boolean mHasConnections;

    public SpeakerDetailsPagerAdapter(final FragmentManager fm, final StickyScrollListener speakerDetailScrollListener, final SpeakerViewModel speakerViewModel) {
        super(fm, speakerDetailScrollListener);
        mSpeakerViewModel = speakerViewModel;
        // Requires getLinkedSession to return a non-null list; the loader fills it from the
        // relationship query.
        mHasSessions = mSpeakerViewModel.getLinkedSession().size() > 0;

        // Any one non-blank user id, website or social handle is enough to show the Connect tab.
        mHasConnections = !StringUtils.isBlank(mSpeakerViewModel.getConnectedUserId())
                || !StringUtils.isBlank(mSpeakerViewModel.getWebsite())
                || !StringUtils.isBlank(mSpeakerViewModel.getFacebook())
                || !StringUtils.isBlank(mSpeakerViewModel.getTwitter())
                || !StringUtils.isBlank(mSpeakerViewModel.getLinkedIn());

    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final SpeakerBaseFragment fragment = (SpeakerBaseFragment) super.instantiateItem(container, position);
        // Recorded after the base class returns the fragment, so getRegisteredFragment can find it
        // by position.
        mRegisteredFragment.put(position, fragment);
        return fragment;
    }

    /**
     * Position 1 is Sessions when there are sessions and Connect otherwise, so with both sections
     * the order is About, Sessions, Connect; every page gets the shared model before it is
     * returned.
     */
    @Override
    protected Fragment getPagerFragment(final int cardNumber) {
        SpeakerBaseFragment speakerBaseFragment;
        switch (cardNumber) {
        case 0:
            speakerBaseFragment = new SpeakerAboutFragment();
            break;
        case 1:
            if (mHasSessions) {
                speakerBaseFragment = new SpeakerSessionsFragment();
            } else {
                speakerBaseFragment = new SpeakerConnectFragment();
            }
            break;
        case 2:
            speakerBaseFragment = new SpeakerConnectFragment();
            break;
        default:
            throw new IllegalArgumentException();
        }

        speakerBaseFragment.setSpeakerViewModel(mSpeakerViewModel);
        return speakerBaseFragment;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        final String title;
        switch (position) {
        case 0:
            title = WelreTorApplication.getInstance().getString(R.string.about);
            break;
        case 1:
            title = mHasSessions ? WelreTorApplication.getInstance().getString(R.string.sessions)
                    : WelreTorApplication.getInstance().getString(R.string.connect);
            break;
        case 2:
            title = WelreTorApplication.getInstance().getString(R.string.connect);
            break;
        default:
            title = "";
        }
        return title;
    }

    /**
     * Example: sessions but no contact fields gives 3 - 1 = 2 tabs, About and Sessions; with
     * neither section only About remains.
     */
    @Override
    public int getCount() {
        int numTabs = SPEAKER_PAGER_TABS;
        if (!mHasSessions) {
            --numTabs;
        }
        if (!mHasConnections) {
            --numTabs;
        }
        return numTabs;
    }

    public SpeakerBaseFragment getRegisteredFragment(final int position) {
        return mRegisteredFragment.get(position);
    }

}
