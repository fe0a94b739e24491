/*
 * Shows the polls for one agenda item inside a sticky, parallax-tabbed details screen.
 * createInstance stores the item id under "ARGS", and onCreate reads it back to set an ITEM poll
 * query, so the fragment must be built through createInstance. Scrolling is kept in step both
 * ways: the list's own scroll listener reports the header offset to the sticky listener, and the
 * host drives the list back through syncScroll. triggerDataSync asks DDService to refresh polls
 * for the same item id.
 */
package me.welretor.ui.agenda.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.cache.service.DDService;
import me.welretor.ui.agenda.details.view.SessionLayoutUtils;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.ui.poll.PollViewModelLoader;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class SessionPollListFragment extends PollListFragment implements StickyFragmentHelper {
	

    private static final int ITEM_POLL_LOADER_ID = 1501;
    private String mItemId;
	private AbsListView mListView;
	private StickyScrollListener mStickyScrollListener;
	private ObservableScrollView mObservableScrollView;

	public static SessionPollListFragment createInstance(String agendaId){
		SessionPollListFragment fragment = new SessionPollListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ARGS", agendaId);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was not built by createInstance, and this line
        // would then throw.
        mItemId =getArguments().getString("ARGS");
        setPollQueryOptions(new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.ITEM, null, mItemId));
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	((ListView)getAbsListView()).addHeaderView(getHeaderView());
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
	public void setFragmentScrollListener(StickyScrollListener scrollListener) {
		mStickyScrollListener = scrollListener;
	}

	@Override
	public ScrollView getScrollView() {
		// No ScrollView backs this fragment; its scrolling goes through the list in syncScroll and
		// onScroll.
		return null;
	}

	@Override
	public void syncScroll(float scrollViewY) {
		// The float is truncated, so 12.7 moves position 0 to 12 px.
		SessionLayoutUtils.moveListViewToOffset((ListView) getAbsListView(), (int) scrollViewY);
	}

    @Override
    public void triggerDataSync() {
        Intent i = new Intent(android.content.Intent.ACTION_SYNC, null, getActivity(), DDService.class);
        // DDService takes the method name and its argument list as extras; the parameter list
        // holds only the item id.
        i.putExtra("method_name", "getPollsForItem");
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(mItemId);
        i.putExtra("method_param", params);
        getActivity().startService(i);
    }
	
	private View getHeaderView() {
	    return LayoutInflater.from(getActivity()).inflate(R.layout.session_padded_header, getAbsListView(), false);
	}
	
	@Override
    public void onResume() {
		
        // The listener is set on each resume, replacing any earlier one, before the superclass
        // resume runs.
        getAbsListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Offsets are reported only while the header (position 0) is the first visible
				// row.
				if ( mStickyScrollListener != null && getAbsListView().getChildCount() > 0 && getAbsListView().getFirstVisiblePosition() == 0 ) {
					// A header top of -40 px is reported as a scroll of 40.
					int top = -getAbsListView().getChildAt(0).getTop();
					mStickyScrollListener.onScrollChanged(top);
				}
			}
        });
        
        super.onResume();
    }
}
