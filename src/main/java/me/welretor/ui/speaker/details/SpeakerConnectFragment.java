/*
 * Builds a list of ways to reach a speaker, adding one entry for each contact field that is not
 * blank. Entries appear in a fixed order: in-app profile, website, Facebook, Twitter, LinkedIn.
 * Each has an intent and an icon tinted in the app's primary color. The scroll listener must be
 * set before onCreateView, and getScrollView feeds the base class's scroll sync.
 */
package me.welretor.ui.speaker.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.cards.CollapsableLinksCardView;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

import org.apache.commons.lang.StringUtils;

public class SpeakerConnectFragment extends SpeakerBaseFragment {

	private StickyScrollListener mScrollListener;
	private ObservableScrollView mObservableScrollView;
	private CollapsableLinksCardView mConnectCardView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.speaker_connect, container, false);
		
		mObservableScrollView = (ObservableScrollView) root.findViewById(R.id.speaker_connect_scrollview);
		mObservableScrollView.setScrollListener(mScrollListener);
		
		mConnectCardView = (CollapsableLinksCardView) root.findViewById(R.id.speaker_connect_connect_card);
		mConnectCardView.setCollapsable(false);
		
		// The in-app entry opens the connected user's profile activity instead of an external
		// link.
		if (StringUtils.isNotBlank(mSpeakerViewModel.getConnectedUserId())) {
			mConnectCardView.addConnectionItem(R.string.connect_in_app, 
					ProfileDisplayFragmentActivity.createProfileActivityIntent(mSpeakerViewModel.getConnectedUserId(), getActivity()),
					UIUtils.colorImageDrawables(R.drawable.connect_in_app, getActivity(), UIUtils.getPrimaryColor(getActivity())));
		}
		if (StringUtils.isNotBlank(mSpeakerViewModel.getWebsite())) {
			// External links are passed through Utils.getValidUrl before parsing and are opened
			// with ACTION_VIEW, so the system picks the app that handles them.
			mConnectCardView.addConnectionItem(R.string.view_website, 
					new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getValidUrl(mSpeakerViewModel.getWebsite()))),
					UIUtils.colorImageDrawables(R.drawable.view_website, getActivity(), UIUtils.getPrimaryColor(getActivity())));
		}
		if (StringUtils.isNotBlank(mSpeakerViewModel.getFacebook())) {
			mConnectCardView.addConnectionItem(R.string.facebook,
					new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getValidUrl(mSpeakerViewModel.getFacebook()))),
					UIUtils.colorImageDrawables(R.drawable.facebook, getActivity(), UIUtils.getPrimaryColor(getActivity())));
		}
        // The presence check uses getTwitter, while the link is built from getTwitterUrl.
        if (StringUtils.isNotBlank(mSpeakerViewModel.getTwitter())) {
            mConnectCardView.addConnectionItem(R.string.twitter,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getValidUrl(mSpeakerViewModel.getTwitterUrl()))),
                    UIUtils.colorImageDrawables(R.drawable.twitter, getActivity(), UIUtils.getPrimaryColor(getActivity())));
        }

        // When every contact field is blank, no entries are added to the card.
        if (StringUtils.isNotBlank(mSpeakerViewModel.getLinkedIn())) {
            mConnectCardView.addConnectionItem(R.string.linkedin,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getValidUrl(mSpeakerViewModel.getLinkedIn()))),
                    UIUtils.colorImageDrawables(R.drawable.linkedin, getActivity(), UIUtils.getPrimaryColor(getActivity())));
        }

		return root;
	}

	@Override
	public void setFragmentScrollListener(StickyScrollListener callback) {
		// Only stores the callback for the next onCreateView.
		mScrollListener = callback;
	}

	@Override
	public ScrollView getScrollView() {
		return mObservableScrollView;
	}
}
