/*
 * Shows one poll and lets the user answer it or watch its results. The poll comes either as a
 * serialized object in the arguments or as an id that a loader resolves. setupView picks answer
 * mode when the cached answers have no entry for the poll and its end date is still ahead;
 * otherwise it picks results mode. In results mode a progress bar animates over the refresh
 * interval. When it ends, a sync is sent to DDService, but only once ApiDoNotCallManager allows
 * the "polls/%s" call. A successful sync restarts the loader, which rebinds the views and runs the
 * countdown again, so results keep refreshing while the screen is shown.
 */
package me.welretor.ui.poll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.analytics.DDTracker;
import me.welretor.api.ApiDoNotCallManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.PollOption;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.PollResponses;
import me.welretor.api.model.v2.SinglePollResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.service.DDService;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ProgressBarAnimation;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("ResourceType")
public class PollFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<PollViewModelList> {

	/**
	 * Argument key for the poll id; the serialized poll uses the separate "ARGS" key.
	 */
	private static final String POLL_ID = "pollId";
	@InjectView(R.id.poll_title) TextView mTitle;
	@InjectView(R.id.poll_number_of_responses) TextView mNumberOfResponses;
	@InjectView(R.id.poll_bottom_button) ColoredButton mActionButton;
	@InjectView(R.id.poll_bottom_button_progress) ProgressBar mRefreshProgressBar;
	@InjectView(R.id.poll_bottom_button_progress_indeterminate) ProgressBar mRefreshProgressBarLoading;
	@InjectView(R.id.poll_answers_container) LinearLayout mAnswersContainer;
	/**
	 * Exactly five answer rows exist, so MAX_RESPONSES must stay equal to this count, and options
	 * past the fifth are never shown.
	 */
	@InjectViews({R.id.poll_answer_1, R.id.poll_answer_2, R.id.poll_answer_3, R.id.poll_answer_4, R.id.poll_answer_5}) List<PollAnswerItemView> mAnswers;
	/**
	 * Results-only and submit-only views are always toggled to opposite visibilities by the two
	 * setup modes.
	 */
	@InjectViews(R.id.poll_bottom_syncing_container) List<View> mShowResultsOnlyViews;
	@InjectViews(R.id.poll_bottom_button) List<View> mSubmitAnswerOnlyViews;
	private static final int MAX_RESPONSES = 5;

	/**
	 * The value is a View visibility constant such as VISIBLE or GONE.
	 */
	private static final ButterKnife.Setter<View, Integer> VISIBILITY = new ButterKnife.Setter<View, Integer>() {
		@Override public void set(View view, Integer value, int index) {
			view.setVisibility(value);
		}
	};
	/**
	 * Passing false also removes each row's click listener, so results rows cannot change the
	 * selection; passing true adds no listener, because setupCommonViews attaches them.
	 */
	private static final ButterKnife.Setter<PollAnswerItemView, Boolean> SUBMIT_ANSWER_MODE = new ButterKnife.Setter<PollAnswerItemView, Boolean>() {
		@Override public void set(PollAnswerItemView view, Boolean value, int index) {
			view.setSelectMode(value);
			if(!value) {
				view.setOnClickListener(null);
			}
		}
	};
	/**
	 * Clears every row before the tapped one is highlighted, so at most one row appears selected.
	 */
	private static final ButterKnife.Action<PollAnswerItemView> DESELECT = new ButterKnife.Action<PollAnswerItemView>() {
		@Override public void apply(PollAnswerItemView view, int index) {
			view.setAnswerSelected(false);
		}
	};

	private Context mContext;
	private Poll mPoll;
	private String mSelectedPollOptionId;
	private String mPollId;
	private SyncStatusUpdaterFragment mSyncStatusUpdaterFragment;
	/**
	 * Recomputed by calcSubmitAnswerMode before any view setup reads it.
	 */
	private boolean mSubmitAnswerMode = true;
	private ProgressBarAnimation mProgressBarAnimation;
	private int mPrimaryColor;
	/**
	 * Floor in milliseconds for the results countdown, applied on every read through
	 * getRefreshDuration.
	 */
	private static final int MIN_REFRESH_DURATION = 5000;
	/**
	 * Stored unclamped; callers read it through getRefreshDuration.
	 */
	private int mRefreshDuration;
	@Inject UserContextCache mUserContextCache;
	private ApiDoNotCallManager mApiDoNotCallManager;

	public static PollFragment createInstance(Poll poll) {
		PollFragment pollFragment = new PollFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ARGS", poll);
		pollFragment.setArguments(bundle);
		return pollFragment;
	}

	public static PollFragment createInstance(String pollId) {
		PollFragment pollFragment = new PollFragment();
		Bundle b = new Bundle();
		b.putString(POLL_ID, pollId);
		pollFragment.setArguments(b);
		return pollFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WelreTorApplication app = (WelreTorApplication) getActivity().getApplication();
		app.getObjectGraph().inject(this);
		// Only one of these two arguments is set, depending on which createInstance was used.
		mPollId = getArguments().getString(POLL_ID);
		mPoll = (Poll) getArguments().getSerializable("ARGS");
		// Its receiver is attached to each sync intent, and PollServiceListener handles the
		// outcome.
		mSyncStatusUpdaterFragment = new SyncStatusUpdaterFragment();
		mSyncStatusUpdaterFragment.setCallback(new PollServiceListener());
		mApiDoNotCallManager = app.getApiDoNotCallManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		DDTracker.getInstance().trackViewWithValue("poll", getPollId());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mPrimaryColor = UIUtils.getPrimaryColor(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The starting interval is the time left on the call block, with a floor of 5000 ms: 12000
		// left gives 12000, and 2000 left gives 5000.
		setRefreshDuration(Math.max(MIN_REFRESH_DURATION, (int) mApiDoNotCallManager.getDoNotCallTimeLeft("polls/%s")));

		View view = inflater.inflate(R.layout.poll, container, false);

		ButterKnife.inject(this, view);

		// A poll id wins over a passed poll and is resolved by loader 1500, the same id destroyed
		// in onLoadFinished and restarted after a sync. With neither, the views stay unbound.
		if(StringUtils.isNotBlank(mPollId)) {
			getLoaderManager().restartLoader(1500, null, this);
		} else if(mPoll != null) {
			setupView();
		}

		return view;
	}

	private void setupView() {
		// Must run first, because setupCommonViews reads mSubmitAnswerMode to decide whether rows
		// get click listeners.
		calcSubmitAnswerMode();
		if(mSubmitAnswerMode) {
			setupSubmitAnswerMode();
		} else {
			setupShowResultsMode();
		}
	}

	private void setupCommonViews() {
		mTitle.setText(mPoll.getName());

		int numOfResponses = mPoll.getResponses().getCount();
		mNumberOfResponses.setText(getString(R.string.x_responses, numOfResponses));
		mNumberOfResponses.setTextColor(mPrimaryColor);

		final List<PollOption> options = mPoll.getOptions();

		// A previously stored answer is used to highlight that option's row.
		final String answeredPollOptionId =mUserContextCache.getPollAnswerOptionId(mPoll.getId());

		// show the available answers, hide the unused slots
		for(int i = 0; i < MAX_RESPONSES; i++) {
			final PollAnswerItemView view = mAnswers.get(i);

			try {
				final PollOption option = options.get(i);
				// A null cached answer compares unequal, so no row starts selected.
				view.setAnswerSelected(option.getId().equals(answeredPollOptionId));
				view.setVisibility(View.VISIBLE);
				view.setName(option.getName());
				view.setOptionId(option.getId());

				if(mSubmitAnswerMode) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							ButterKnife.apply(mAnswers, DESELECT);
							mSelectedPollOptionId = option.getId();
							((PollAnswerItemView) v).setAnswerSelected(true);
							mAnswersContainer.setBackgroundColor(getResources().getColor(R.color.white));
							// Selecting a row is the only place the submit button is enabled, so
							// mSelectedPollOptionId is set before any submit.
							mActionButton.setEnabled(true);
						}
					});
				}
			} catch(IndexOutOfBoundsException e) {
				view.setVisibility(View.GONE);
			}
		}
	}

	private void setupSubmitAnswerMode() {
		setupCommonViews();

		ButterKnife.apply(mShowResultsOnlyViews, VISIBILITY, View.GONE);
		ButterKnife.apply(mSubmitAnswerOnlyViews, VISIBILITY, View.VISIBLE);
		ButterKnife.apply(mAnswers, SUBMIT_ANSWER_MODE, true);
		mActionButton.setData(getString(R.string.submit_your_response), mPrimaryColor, new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The screen switches to results before the answer is posted. The stored answer is
				// only written in answerPoll's callback.
				setupShowResultsMode();
				answerPoll(mSelectedPollOptionId);
				HashMap<String, String> metadata = new HashMap<String, String>();
				metadata.put("pollid", getPollId());
				metadata.put("itemid", mPoll.getItemId());
				DDTracker.getInstance().trackActionWithMetadata("submitpollbutton", getPollId(), metadata);
			}
		});
		// Stays disabled until a row is tapped.
		mActionButton.setEnabled(false);
		getFlockActionBar().setTitle(R.string.poll);
	}

	private String getPollId() {
		// Prefers the id argument; otherwise needs mPoll to be non-null.
		return StringUtils.isNotBlank(mPollId) ? mPollId : mPoll.getId();
	}

	private void setupShowResultsMode() {
		setupCommonViews();

		ButterKnife.apply(mShowResultsOnlyViews, VISIBILITY, View.VISIBLE);
		ButterKnife.apply(mSubmitAnswerOnlyViews, VISIBILITY, View.GONE);
		ButterKnife.apply(mAnswers, SUBMIT_ANSWER_MODE, false);

		getFlockActionBar().setTitle(R.string.poll_results);

		// Animates the bar from 0 to 100 over getRefreshDuration with a linear interpolator, so it
		// works as a countdown to the next sync.
		mProgressBarAnimation = new ProgressBarAnimation(mRefreshProgressBar, 0, 100);
		mProgressBarAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The sync starts here directly when canCallAPi returns true, and from
				// onSafeToCall when the manager invokes that listener.
				boolean isSafeToCall = mApiDoNotCallManager.canCallAPi("polls/%s", new ApiDoNotCallManager.CanCallListener() {
					@Override
					public void onSafeToCall() {
						// The screen may have been left while calls were blocked.
						if (isAdded()) {
							triggerPollDataRefresh(mPoll.getId());
						}
					}
				});
				if (isSafeToCall) {
					triggerPollDataRefresh(mPoll.getId());
				}
				// The determinate bar gives way to the indeterminate spinner while the sync runs;
				// onLoadFinished swaps them back.
				mRefreshProgressBar.setVisibility(View.GONE);
				mRefreshProgressBarLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		mProgressBarAnimation.setDuration(getRefreshDuration());
		mProgressBarAnimation.setInterpolator(new LinearInterpolator());
		mRefreshProgressBar.setProgressDrawable(UIUtils.colorImageDrawables(R.drawable.progress_circle, mContext, mPrimaryColor));
		mRefreshProgressBar.startAnimation(mProgressBarAnimation);

		refreshResults();

	}

	private void refreshResults() {
		PollResponses responses = mPoll.getResponses();
		mNumberOfResponses.setText(getString(R.string.x_responses, responses.getCount()));

		// Skipped when there are zero responses, which avoids dividing by zero, or when per-option
		// counts are missing.
		if(responses.getCount() > 0 && responses.getOptions() != null) {

			final HashMap<String, Integer> responsePercentMap = new HashMap<String, Integer>();
			for (PollResponses.PollResponseOption responseOption : responses.getOptions()) {
				// Percent is rounded per option: 1 of 3 gives 33 and 2 of 3 gives 67, so the
				// totals need not add up to exactly 100.
				responsePercentMap.put(responseOption.getId(), (int) Math.round(responseOption.getCount() * 100.0 / responses.getCount()));
			}

			for(int i = 0; i < MAX_RESPONSES; i++) {
				final PollAnswerItemView view = mAnswers.get(i);
				try {
					// Rows whose option id has no entry look up null. Any exception from
					// setPercent is swallowed so the remaining rows still update.
					view.setPercent(responsePercentMap.get(view.getOptionId()));
				} catch (Exception e) {
					// do nothing
				}
			}
		}
	}

	private void triggerPollDataRefresh(String pollId) {
		// Asks DDService to run its "getPollById" method with the poll id. The result goes to the
		// SyncStatusUpdaterFragment receiver and then to PollServiceListener.
		Intent i = new Intent(Intent.ACTION_SYNC, null, getActivity(), DDService.class);
		i.putExtra("method_name", "getPollById");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(pollId);
		i.putExtra("method_param", params);
		i.putExtra("me.dd.cache.service", mSyncStatusUpdaterFragment.getReceiver());
		getActivity().startService(i);
	}

	public void setRefreshDuration(int mRefreshDuration) {
		this.mRefreshDuration = mRefreshDuration;
	}

	public int getRefreshDuration() {
		// Clamped here, so a stored value of 0 after a sync still yields 5000 ms.
		return Math.max(MIN_REFRESH_DURATION, mRefreshDuration);
	}

	@Override
	public Loader<PollViewModelList> onCreateLoader(int id, Bundle args) {
		PollViewModelLoader loader = new PollViewModelLoader(mContext, new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.SINGLE_POLL, getPollId(), null));
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<PollViewModelList> loader, PollViewModelList data) {
		if (!isAdded()) {
			return;
		}
		// With no usable data, a server sync is requested instead; its success restarts this
		// loader.
		if(data == null || data.getStatus() == PollViewModelList.ERROR || data.getStatus() == PollViewModelList.NOT_FOUND) {
			// no usable data yet, sync it from the server
			triggerPollDataRefresh(getPollId());
			return;
		}

		// Views are rebound only when exactly one poll comes back.
		if(data.getPolls() != null && data.getPolls().size() == 1) {
			mPoll = data.getPolls().get(0);
			setupView();
			// Posted to the main looper, so it runs after this callback returns. It restores the
			// determinate bar and restarts the countdown.
			handler.post(new Runnable() {
				@Override
				public void run() {
					mRefreshProgressBar.setVisibility(View.VISIBLE);
					mRefreshProgressBarLoading.setVisibility(View.GONE);
					refreshResults();
					if (mProgressBarAnimation != null) {
						mRefreshProgressBar.startAnimation(mProgressBarAnimation);
					}
				}
			});
		}
		// Dropping the loader stops further deliveries until onSuccess restarts it after the next
		// sync.
		getLoaderManager().destroyLoader(1500);
	}

	Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onLoaderReset(Loader<PollViewModelList> loader) {
	}

	private class PollServiceListener implements SyncStatusUpdaterFragment.OnFinishedCallback {

		@Override
		public void onSuccess(Bundle resultData) {
			// The work is skipped once the fragment is detached. Otherwise it reloads the synced
			// poll and resets the next countdown to the remaining block time, still floored by the
			// getter.
			if (isAdded()) {
				getLoaderManager().restartLoader(1500, null, PollFragment.this);
				setRefreshDuration((int) mApiDoNotCallManager.getDoNotCallTimeLeft("polls/%s"));
				if (mProgressBarAnimation != null) {
					mProgressBarAnimation.setDuration(getRefreshDuration());
				}
			}
		}

		@Override
		public void onError(Bundle resultData) {
		}

		@Override
		public void onRunning() {
		}
	}

	private void answerPoll(final String optionId) {
		ApiCaller<Response<SinglePollResponse>> apiCaller = new ApiCaller<Response<SinglePollResponse>>(getActivity(), getString(R.string.poll)) {

			@Override
			protected Response<SinglePollResponse> callApi(Object... params) throws ResponseException {
				return ServerApi.answerPoll(optionId, mPoll.getId());
			}

			@Override
			protected void onCallback(Response<SinglePollResponse> response, Object... callbackParams) {
				// Caching the answer makes calcSubmitAnswerMode choose results mode the next time
				// the view is set up.
				mUserContextCache.storePollAnswer(mPoll.getId(), optionId);
				ConfirmationCardFragmentActivity.showConfirmationCards(response.getConfirmation(), getActivity());
			}
		};

		apiCaller.doCall();
	}

	private void calcSubmitAnswerMode() {
		// Answer mode needs both no cached answer for this poll and a current time before its end
		// date.
		mSubmitAnswerMode = !mUserContextCache.hasAnsweredPoll(mPoll.getId()) && new Date().before(mPoll.getEndDate());
	}

}
