/*
 * Shows the about page for one agenda session. onCreate reads the AgendaDTO from the arguments
 * bundle, and onCreateView fills a speakers card, a files card, a web card with the session's
 * name, period, location and description, and a contextual button. The event time zone from the
 * cloud config is used to format the session period. As a StickyFragmentHelper it stores a scroll
 * listener, which reaches the scroll view only if it is set before onCreateView, and it lets the
 * parent sync its scroll position. onResume tracks a view of the item, or finishes the activity
 * when the DTO or its item is missing.
 */
package me.welretor.ui.agenda.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;

import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.ItemFile;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.ui.ItemDetailsWebViewClient;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.cards.CollapsableLinksCardView;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang.StringUtils;

public class SessionAboutFragment extends Fragment implements StickyFragmentHelper {

	private ColoredButton mContextualButton;
	private StickyScrollListener mScrollListener;
	private ObservableScrollView mObservableScrollView;
	private CollapsableAboutWebCardView mCollapsableAboutWebCardView;
	private LinearLayout mInfoContainer;
	private AgendaDTO mAgendaDTO;
	private ContextualButtonManager mContextualButtonManager;
	private String mTimeZone;

	/**
	 * The DTO is stored as a Serializable under "ARGS", the same key onCreate reads it back from,
	 * so the two must stay in step.
	 */
	public static SessionAboutFragment createInstance(AgendaDTO agendaDTO) {
		SessionAboutFragment sessionAboutFragment = new SessionAboutFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("ARGS", agendaDTO);
		sessionAboutFragment.setArguments(arguments);

		return sessionAboutFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no event config exists, mTimeZone stays null and is passed as null to
		// DateUtils.getPeriod in initDetailsCard.
		Admin eventAdmin = CloudConfigFileManager.getEventConfig(getActivity());
		if(eventAdmin != null){
			mTimeZone = eventAdmin.getTimeZone();
		}
		mAgendaDTO = (AgendaDTO) getArguments().getSerializable("ARGS");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View vg = inflater.inflate(R.layout.session_about, container, false);
		mContextualButton = (ColoredButton) vg.findViewById(R.id.contextual_button);
		mObservableScrollView = (ObservableScrollView) vg.findViewById(R.id.session_about_scrollView);
		// The listener is attached only here, so one passed later through
		// setFragmentScrollListener is stored but not applied to the current view.
		if(mScrollListener != null){
			mObservableScrollView.setScrollListener(mScrollListener);
		}

		mCollapsableAboutWebCardView = (CollapsableAboutWebCardView) vg.findViewById(R.id.session_about_collapsable_web_card);
		mInfoContainer = (LinearLayout) vg.findViewById(R.id.session_about_info_container);
		UIUtils.setAnimateLayoutTransitionChanges(mInfoContainer);

		// These run after all views are looked up; initContextualButton needs mContextualButton,
		// and initDetailsCard needs mCollapsableAboutWebCardView.
		initSpeakersCard(vg);
		initItemFilesCard(vg);
		initDetailsCard();
		initContextualButton();
		return vg;
	}

	private void initSpeakersCard(View vg) {
		CollapsableLinksCardView collapsableLinkView = (CollapsableLinksCardView) vg.findViewById(R.id.session_about_speakers_card);
		collapsableLinkView.setTitle(getString(R.string.speakers));
		collapsableLinkView.setColorLinkText(false);
		collapsableLinkView.setBoldLinkText(true);

		// An empty speaker list hides the whole card instead of showing an empty title.
		if(mAgendaDTO.getSpeakers().size() > 0){
			for (AgendaDTO.ItemLink itemLink : mAgendaDTO.getSpeakers()) {
				// Each speaker row opens that speaker's own details screen, keyed by the link id.
				Intent speakerIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(itemLink.getId(), getActivity());
				collapsableLinkView.addPersonView(itemLink.getName(), speakerIntent, itemLink.getImageUrl());
			}
		}
		else{
			collapsableLinkView.setVisibility(View.GONE);
		}
	}

	private void initItemFilesCard(View vg){
		CollapsableLinksCardView collapsableLinksCardView = (CollapsableLinksCardView) vg.findViewById(R.id.session_about_links_card);
		// Each file becomes a row whose intent opens its URL with ACTION_VIEW; with no files the
		// card is hidden.
		if(mAgendaDTO.getItemFiles().size() > 0){
			for (ItemFile itemFile : mAgendaDTO.getItemFiles()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(itemFile.getUrl()));
				collapsableLinksCardView.addConnectionItem(itemFile.getName(), intent, null);
			}
		}
		else{
			collapsableLinksCardView.setVisibility(View.GONE);
		}
	}

	private void initDetailsCard(){

		// Without a DTO or item, the web card is left exactly as the layout inflated it.
		if(mAgendaDTO != null && mAgendaDTO.getItem() != null) {
			String dateTime = DateUtils.getPeriod(mAgendaDTO.getItem().getStartDate(), mAgendaDTO.getItem().getEndDate(), mTimeZone);
			String location = mAgendaDTO.getItem().getLocation();
			WebViewClient webClient = new ItemDetailsWebViewClient(getActivity());

			mCollapsableAboutWebCardView.setTitle(mAgendaDTO.getItem().getName());
			// With a period string P and location "Hall A", the subtitle becomes "P\nHall A"; a
			// blank or null location leaves just P.
			String subtitle = dateTime;
			if(StringUtils.isNotBlank(location)) {
				subtitle += '\n' + location;
			}
			mCollapsableAboutWebCardView.setSubTitle(subtitle);

			mCollapsableAboutWebCardView.setVisibility(View.VISIBLE);
			mCollapsableAboutWebCardView.setWebViewData(mAgendaDTO.getItem().getDescription());
			mCollapsableAboutWebCardView.setWebviewClient(webClient);
		}
	}

	private void initContextualButton(){
		// This also runs as the after-click callback, which can arrive once the fragment is
		// detached; without the guard, getActivity() could be null.
		if(!isAdded() || getActivity() == null){
			return;
		}
		// A fresh manager is built on every call, including after each click, so the button is set
		// up again from mAgendaDTO.
		mContextualButtonManager = new ContextualButtonManager(getActivity(), new ContextualButtonManager.ContextualButtonClickCallback() {
			@Override
			public void showContextualButtonLoading() {
				showLoadingContextualButton();
			}

			@Override
			public void afterContextualButtonClicked() {
				initContextualButton();
			}
		});
		updateContextualButton();
	}

	private void updateContextualButton() {
		// Clears any spinner that showLoadingContextualButton turned on before the manager sets
		// the button up again.
		mContextualButton.hideProgress();
		mContextualButtonManager.setupContextualButton(mContextualButton, mAgendaDTO);
	}

	private void showLoadingContextualButton() {
		mContextualButton.showProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(mAgendaDTO != null && mAgendaDTO.getItem() != null) {
			String id = mAgendaDTO.getItem().getId();
			HashMap<String, String> metadata = new HashMap<>();
			metadata.put("type", "agenda");
			
			DDTracker.getInstance().trackViewWithValue("item",id,metadata);
		}
		else{
			// With no item to show or track, the hosting activity is closed.
			getActivity().finish();
		}

		// onCreateView has already built the manager, so this refreshes the button each time the
		// screen resumes, for example after returning from another screen.
		if(mContextualButtonManager != null && mContextualButton != null){
			updateContextualButton();
		}
	}

	@Override
	public void setFragmentScrollListener(StickyScrollListener scrollListener) {
		this.mScrollListener = scrollListener;
	}

	@Override
	public ScrollView getScrollView() {
		return mObservableScrollView;
	}

	@Override
	public void syncScroll(float mTabYCoord) {
		// The parent's tab coordinate is negated and truncated into a scroll offset: -120.5
		// becomes scrollTo(0, 120).
		if(getScrollView() != null)
			getScrollView().scrollTo(0, (int)-mTabYCoord);
	}
}
