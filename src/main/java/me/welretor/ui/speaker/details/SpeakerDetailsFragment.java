/*
 * Shows one speaker's details: a header with name, title and photo above a tabbed pager, plus a
 * bookmark toggle in the options menu. The item id from the arguments drives everything:
 * onActivityCreated starts a SpeakerViewModelLoader, and onLoadFinished either fills the header
 * and builds a SpeakerDetailsPagerAdapter or, when the model is null, failed or not found, sends a
 * sync request to DDService with the sync fragment's receiver. The photo needs the image view's
 * measured height, so a one-shot layout listener and mSpeakerWaitingForImageHeight hand the
 * speaker over if data arrives before layout. Scroll events from the pages move the sticky tab
 * strip and are pushed to the other pages.
 */
package me.welretor.ui.speaker.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.action.Bookmarker;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.service.DDService;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.PagerSlidingTabStrip;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.ui.views.parallexedtabs.StickyTabsIndicator;

import org.apache.commons.lang.StringUtils;

public class SpeakerDetailsFragment extends BaseFragment implements
        StickyScrollListener,
        LoaderManager.LoaderCallbacks<SpeakerViewModel> {

    /**
     * Id passed to restartLoader; onCreateLoader does not look at it because this fragment runs a
     * single loader.
     */
    private static final int SPEAKER_LOADER = 101;
    /**
     * Photo width as a share of its measured height: a view 300 px tall gets an image resized to
     * 270 px wide.
     */
    private static final double SPEAKER_IMAGE_WIDTH_HEIGHT_RATIO = 0.9;

    /**
     * Holds the receiver handed to DDService in triggerDataSync; it is set in onCreateView, which
     * runs before any loader result can arrive.
     */
    private SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;

    private Context mContext;
    private ViewPager mSpeakerViewPager;
    private PagerSlidingTabStrip mSpeakerTabIndicator;
    private SpeakerDetailsPagerAdapter mSpeakerPagerAdapter;
    private StickyTabsIndicator mStickyTabsIndicator;
    private TextView mSpeakerName;
    private TextView mSpeakerTitle;
    private ImageView mSpeakerImageView;
    /**
     * Measured height of the photo view; 0 means the layout listener has not run yet, and
     * initSpeakerHeader defers loading the photo in that case.
     */
    private int mSpeakerImageHeight = 0;
    /**
     * A speaker whose photo waits for that first layout pass.
     */
    private SpeakerViewModel mSpeakerWaitingForImageHeight;

    private String mItemId;
    private Bookmarker mBookmarker;
    private MenuItem mBookmarkMenuItem;

    /**
     * Builds the fragment with its arguments; the item id stored under "ARGS" is what onCreate
     * reads back.
     */
    public static Fragment createInstance(String itemId, String activityId) {
        Fragment speakerDetailsFragment = new SpeakerDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ARGS", itemId);
        bundle.putString("activity_id", activityId);
        speakerDetailsFragment.setArguments(bundle);
        return speakerDetailsFragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Kept for onCreate, onCreateView and the loader; onAttach runs before onCreate, so the
        // Bookmarker gets a non-null context.
        mContext = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by createInstance; without them getArguments returns null.
        mItemId = getArguments().getString("ARGS");
        mBookmarker = new Bookmarker(mContext, mItemId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the bookmark item appears.
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.speaker_fragment_view, container, false);
        mSpeakerViewPager = (ViewPager) view.findViewById(R.id.speaker_view_pager);
        mSpeakerTabIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.speaker_pager_indicator);
        mSpeakerTabIndicator.setThemeColor(UIUtils.getPrimaryColor(mContext));
        mSpeakerTabIndicator.setTextColor(UIUtils.getPrimaryColor(mContext));
        mSpeakerTabIndicator.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        mSpeakerTabIndicator.setTextSize(UIUtils.convertDPtoPX(16, mContext));

        mStickyTabsIndicator = (StickyTabsIndicator) view.findViewById(R.id.dockable_indicator);

        mSpeakerName = (TextView) view.findViewById(R.id.speaker_name_textView);
        mSpeakerTitle = (TextView) view.findViewById(R.id.speaker_title_textView);

        mSpeakerImageView = (ImageView) view.findViewById(R.id.speaker_imageView);
        // The height is only known after the first layout pass, so the listener reads it once,
        // unregisters itself so it does not run on every later layout, and then replays any
        // speaker that initSpeakerHeader had to park.
        mSpeakerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mSpeakerImageHeight = mSpeakerImageView.getHeight();
                mSpeakerImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (mSpeakerWaitingForImageHeight != null) {
                    initSpeakerHeader(mSpeakerWaitingForImageHeight);
                }
            }
        });

        // Fetched using this class's simple name as its key; its receiver is what DDService
        // reports sync progress to.
        mSyncStatusUpdaterFragment = SyncStatusUpdaterFragment.getInstance(SpeakerDetailsFragment.class.getSimpleName(), getFragmentManager());
        mSyncStatusUpdaterFragment.setCallback(new SyncStatusUpdaterFragment.OnFinishedCallback() {

            @Override
            public void onSuccess(final Bundle resultData) {

            }

            @Override
            public void onRunning() {

            }

            @Override
            public void onError(final Bundle resultData) {

            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bookmark_menu, menu);
        // Kept so the icon can be refreshed after a toggle; it stays null until the menu is built,
        // which updateBookmarkIconState checks.
        mBookmarkMenuItem = menu.findItem(R.id.menu_bookmark);
        updateBookmarkIconState();
    }

    /**
     * Picks the filled or empty bookmark icon from the favourite state in UserContextCacheImpl;
     * does nothing before the menu exists or without an item id.
     */
    private void updateBookmarkIconState() {
        if (mBookmarkMenuItem != null && mItemId != null) {
            if (UserContextCacheImpl.getInstance().isFavorite(mItemId)) {
                mBookmarkMenuItem.setIcon(R.drawable.actionbar_bookmarked);
            } else {
                mBookmarkMenuItem.setIcon(R.drawable.actionbar_bookmark);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        // Toggles the bookmark against the cached favourite state, then rereads that state to set
        // the icon; any other item goes to the base class.
        if (item.getItemId() == R.id.menu_bookmark) {
            if (UserContextCacheImpl.getInstance().isFavorite(mItemId)) {
                mBookmarker.removeFromBookmarks(null);
            } else {
                mBookmarker.addToBookmarks(null);
            }
            updateBookmarkIconState();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Fills the name, action bar title and job title, then handles the photo in three cases: a
     * blank URL hides the image view, an unmeasured view parks the model for the layout listener,
     * and otherwise Picasso loads a full-scale URL resized to the view's height and 0.9 times that
     * as width, scaled to fit inside those bounds.
     */
    private void initSpeakerHeader(final SpeakerViewModel speakerViewModel) {

        if (speakerViewModel != null) {
            final String speakerName = speakerViewModel.createSpeakerDisplayName();
            mSpeakerName.setText(speakerName);
            setFlockActionBarTitle(speakerName);
            mSpeakerTitle.setText(speakerViewModel.createSpeakerTitleText());

            String speakerImageUrl = speakerViewModel.getImageUrl();
            if (StringUtils.isBlank(speakerImageUrl)) {
                mSpeakerImageView.setVisibility(View.GONE);
            } else if (mSpeakerImageHeight == 0) {
                // Not measured yet: the layout listener loads the photo once it has the height.
                mSpeakerWaitingForImageHeight = speakerViewModel;
            } else {
                speakerImageUrl = Utils.formatFullScaleImageSizeUrl(speakerImageUrl, mContext);
                final int width = (int) (mSpeakerImageHeight * SPEAKER_IMAGE_WIDTH_HEIGHT_RATIO);
                Picasso.with(mContext).load(speakerImageUrl).resize(width, mSpeakerImageHeight).centerInside()
                        .into(mSpeakerImageView);

            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any earlier loader with this id, so each activity creation starts a
        // fresh load whose result comes back through onLoadFinished.
        getLoaderManager().restartLoader(SPEAKER_LOADER, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScrollChanged(final float currentScrollY) {
        mStickyTabsIndicator.moveToYCoordinate(currentScrollY);

        if (mSpeakerPagerAdapter != null && mSpeakerViewPager != null) {
            final int pages = mSpeakerPagerAdapter.getCount();
            for (int i = 0; i < pages; i++) {
                if (i != mSpeakerViewPager.getCurrentItem()) {
                    final SpeakerBaseFragment fragment = mSpeakerPagerAdapter.getRegisteredFragment(i);
                    // Pages not yet created or no longer added are skipped, since the adapter only
                    // knows fragments it has instantiated.
                    if (fragment != null && fragment.isAdded()) {
                        fragment.syncScroll(mStickyTabsIndicator.getCurrentIndicatorScroll());
                    }
                }
            }
        }
    }

    @Override
    public Loader<SpeakerViewModel> onCreateLoader(final int id, final Bundle args) {
        return new SpeakerViewModelLoader(mContext, mItemId);
    }

    @Override
    public void onLoadFinished(final Loader<SpeakerViewModel> loader, final SpeakerViewModel speakerViewModel) {
        // Results can arrive after the fragment is detached; getChildFragmentManager and the views
        // need it attached, so such results are dropped.
        if (isAdded()) {
            // status 3: not found locally, status 2: loading failed
            if (speakerViewModel == null || speakerViewModel.getStatus() == 3 || speakerViewModel.getStatus() == 2) {
                // A null model means loadInBackground hit an exception; in all three cases
                // DDService is asked to fetch the item instead of drawing the header.
                triggerDataSync();
            } else {
                initSpeakerHeader(speakerViewModel);
                // The adapter decides the tab count from this model, and the tab strip is bound
                // after setAdapter so it can read those pages.
                mSpeakerPagerAdapter = new SpeakerDetailsPagerAdapter(getChildFragmentManager(), this, speakerViewModel);
                mSpeakerViewPager.setAdapter(mSpeakerPagerAdapter);
                mSpeakerTabIndicator.setViewPager(mSpeakerViewPager);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<SpeakerViewModel> loader) {

    }

    private void triggerDataSync() {
        // Sends an ACTION_SYNC intent to DDService naming the method "getItemById", with the item
        // id as the only entry of a serializable parameter list; progress comes back to the sync
        // fragment's receiver.
        final Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
        intent.putExtra("method_name", "getItemById");
        intent.putExtra("me.dd.cache.service", mSyncStatusUpdaterFragment.getReceiver());
        final ArrayList<Object> list = new ArrayList<Object>();
        list.add(mItemId);
        intent.putExtra("method_param", list);
        getActivity().startService(intent);
    }

}
