/*
 * Card view that shows one poll: its name, a countdown or closed notice, an action button that
 * opens the poll screen, and a summary of who has responded. Construction inflates the layout into
 * the card, binds the child views, and tints the button, divider and checkmark with the app's
 * primary color. setPoll then sets visibility and text from three things: the poll's start and end
 * dates compared with the current time, its response count, and whether the user-context cache
 * records that this user answered. A tap on the button sends a tracking event tagged with the view
 * set from setTrackerViewSet, then starts the poll activity.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Date;
import java.util.HashMap;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.DDTracker;
import me.welretor.api.model.v2.Poll;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

public class PollCard extends LinearLayout {

    /**
     * The constructor's context, used for inflation, resource strings, the primary color and
     * starting the poll activity.
     */
    private Context mContext;
    @InjectView(R.id.poll_card_polling_countdown_text)
    TextView mCountdownText;
    @InjectView(R.id.poll_card_action_button)
    TextView mActionButton;
    @InjectView(R.id.poll_card_action_button_divider)
    View mActionButtonDivider;
    @InjectView(R.id.poll_card_completed_poll_text)
    TextView mCompletedPollText;
    @InjectView(R.id.poll_card_responders)
    HorizontalPersonListView mResponders;
    @InjectView(R.id.poll_card_poll_name)
    TextView mPollName;
    @InjectView(R.id.poll_card_complete_checkmark)
    ImageView mCompleteCheckmark;
    @InjectView(R.id.poll_card_completed_poll_user)
    CircularPersonView mCompletedPollUser;

    /**
     * Read once in setup. It tints the button, divider and checkmark, and setPoll reuses it to
     * color the poll name once the user has answered.
     */
    private int mPrimaryColor;
    /**
     * Defaults to "item" and is sent as the "view" metadata value when the action button is
     * tapped.
     */
    private String mTrackerViewSet = "item";

    public PollCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public PollCard(Context context) {
        this(context, null);
    }

    private void setup(){
        // Inflation has to come before ButterKnife.inject, because the injector looks for required
        // views among this card's children and would fail on ids not yet present.
        inflate(mContext, getLayoutIdToInflate(), this);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.card_background);
        ButterKnife.inject(this);

        mPrimaryColor = UIUtils.getPrimaryColor(mContext);
        mActionButton.setTextColor(mPrimaryColor);
        mActionButtonDivider.setBackgroundColor(mPrimaryColor);
        mCompleteCheckmark.setImageDrawable(UIUtils.colorImageDrawables(R.drawable.session_added, mContext, mPrimaryColor));

        // Shows the current user from StateManager. setPoll makes this view visible only when the
        // cache says that user answered.
        mCompletedPollUser.setData(StateManager.getUser(mContext));
        mResponders.setShowOverflow(false);
    }

    /**
     * setup calls this during construction, so an override runs before the subclass's own fields
     * are initialized. Any layout it returns must contain all eight ids the injector requires.
     */
    public int getLayoutIdToInflate() {
        return R.layout.poll_card;
    }

    /**
     * Set the view set that tracking calls will be tagged with
     * @param trackerViewSet the view set
     */
    public void setTrackerViewSet(String trackerViewSet) {
        mTrackerViewSet = trackerViewSet;
    }

    /**
     * Three timing states. Before the start date: countdown shown, button hidden. While open:
     * button shown, countdown hidden. After the end date: button shown and the closed notice
     * displayed. The response summary below is chosen separately from the timing state.
     */
    public void setPoll(final Poll poll) {
        mPollName.setText(poll.getName());
        Date current = new Date();

        if (poll.getStartDate().after(current)) {
            mActionButton.setVisibility(View.GONE);
            mActionButtonDivider.setVisibility(View.GONE);
            mCountdownText.setVisibility(View.VISIBLE);
            // The countdown text is the polling_will_begin_in_x string filled with DateUtils'
            // display form of the start date.
            mCountdownText.setText(getResources().getString(R.string.polling_will_begin_in_x, DateUtils.getFutureDisplayTime(poll.getStartDate())));
        } else {
            mActionButton.setVisibility(View.VISIBLE);
            mActionButtonDivider.setVisibility(View.VISIBLE);
            // Must run before the click listener is used, because onClick decides which event to
            // track from the text set here.
            setActionButtonText(poll);
            if (poll.getEndDate().before(current)) {
                mCountdownText.setVisibility(View.VISIBLE);
                mCountdownText.setText(R.string.polling_closed);
            } else {
                mCountdownText.setVisibility(View.GONE);
            }
            // Each call installs a new listener that captures this poll. In the not-started branch
            // the old listener stays attached, but the button is hidden.
            mActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String actionType = "startpollbutton";
                    // The event type comes from comparing the displayed text with the view_results
                    // string. That text appears for ended polls and for open polls the user has
                    // already answered.
                    if (mActionButton.getText().equals(mContext.getString(R.string.view_results))) {
                        actionType = "viewpollresultsbutton";
                    }
                    HashMap<String, String> metadata = new HashMap<String, String>();
                    metadata.put("view", mTrackerViewSet);
                    metadata.put("pollid", poll.getId());
                    metadata.put("itemid", poll.getItemId());
                    DDTracker.getInstance().trackActionWithMetadata(actionType, poll.getId(), metadata);
                    startPollActivity(poll);
                }
            });
        }

        // A null responses object and a zero count both take the else branch, which hides every
        // response view.
        if (poll.getResponses() != null && poll.getResponses().getCount() > 0) {
            mCompletedPollText.setVisibility(View.VISIBLE);

            if (poll.getResponses().getRecentUsers() != null && poll.getResponses().getRecentUsers().size() > 0) {
                mResponders.bindData(poll.getResponses().getRecentUsers());
                mResponders.setVisibility(View.VISIBLE);
            } else {
                mResponders.setVisibility(View.GONE);
            }
            boolean hasUserResponded = UserContextCacheImpl.getInstance().hasAnsweredPoll(poll.getId());

            if (hasUserResponded) {
                mCompletedPollUser.setVisibility(View.VISIBLE);
                mCompleteCheckmark.setVisibility(View.VISIBLE);
                // One is subtracted so the user is not counted among the others. For example, a
                // count of 5 reads as "you and 4 people". With a count of 1 the plural string gets
                // 0.
                mCompletedPollText.setText(getResources().getString(R.string.you_and_x_people_completed_this_poll, getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount() - 1, poll.getResponses().getCount() - 1)));
                mPollName.setTypeface(null, Typeface.ITALIC);
                mPollName.setTextColor(mPrimaryColor);
            } else {
                mCompletedPollUser.setVisibility(View.GONE);
                mCompleteCheckmark.setVisibility(View.GONE);
                // An open poll reads "just took this poll" and an ended poll reads "completed this
                // poll", both with the full count.
                if (poll.getEndDate().after(current)) {
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_just_took_this_poll, getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                } else {
                    mCompletedPollText.setText(getResources().getString(R.string.x_people_completed_this_poll, getResources().getQuantityString(R.plurals.people, poll.getResponses().getCount(), poll.getResponses().getCount())));
                }
                // Undoes the italic style and primary color from the answered branch when setPoll
                // is called again on this card.
                mPollName.setTypeface(null, Typeface.NORMAL);
                mPollName.setTextColor(getResources().getColor(R.color.text_color));
            }
        } else {
            mCompletedPollText.setVisibility(View.GONE);
            mCompletedPollUser.setVisibility(View.GONE);
            mCompleteCheckmark.setVisibility(View.GONE);
            mResponders.setVisibility(View.GONE);
            mPollName.setTypeface(null, Typeface.NORMAL);
            mPollName.setTextColor(getResources().getColor(R.color.text_color));
        }

    }

    private void startPollActivity(Poll poll) {
        // The intent comes from PollFragmentActivity.createIntent with the whole Poll.
        Intent pollIntent = PollFragmentActivity.createIntent(mContext, poll);

        mContext.startActivity(pollIntent);
    }

    /**
     * Checks run in this order: an ended poll always shows view_results; an open poll with no
     * responses shows the no-responses text; otherwise the text depends on whether the user
     * answered. For example, an open poll with 3 responses that the user has not answered shows
     * poll_card_open_some_responses.
     */
    private void setActionButtonText(Poll poll) {
        if (poll.getEndDate().before(new Date())) {
            mActionButton.setText(R.string.view_results);
        } else if (poll.getResponses() == null || poll.getResponses().getCount() == 0) {
            mActionButton.setText(R.string.poll_card_open_no_responses);
        } else {
            boolean hasUserResponded = UserContextCacheImpl.getInstance().hasAnsweredPoll(poll.getId());
            if (hasUserResponded) {
                mActionButton.setText(R.string.view_results);
            } else {
                mActionButton.setText(R.string.poll_card_open_some_responses);
            }
        }
    }
}
