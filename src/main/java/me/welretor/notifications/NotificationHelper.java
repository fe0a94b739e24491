/*
 * Turns a Notification API model into display pieces: the type-specific text, the label for who
 * sent it, the metadata tags of its first activity item and the Intent to open. Each method reads
 * the single wrapped notification and keeps no other state. getActivityMetadataTags calls
 * doesActivityExist first, so it reads the first activity only when the group, the list and that
 * element are present. The text, label and intent logic matches NotificationViewModel's, but works
 * on the API model rather than a cursor row.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;

import java.util.List;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Notification;
import me.welretor.api.model.v2.User;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.SpannableUtils;
import me.welretor.util.UserHelper;

import org.apache.commons.lang.StringUtils;

public class NotificationHelper {
    /**
     * The only state; every method reads it.
     */
    private Notification notification;

    public NotificationHelper(Notification notification) {
        this.notification = notification;
    }

    /**
     * Builds a SpannableString based on the type of notification being shown.
     */
    public SpannableString getNotificationTextSpan(Context context) {
        SpannableString string;
        // Types 1 and 5 share the following text, type 6 uses the description as is, and any type
        // without a case (3, 10 and so on) shows the title.
        switch(notification.getType()) {
            case 1:
            case 5:
            string = new SpannableString(context.getString(R.string.is_now_following_you));
                break;
            case 2:
                string = new SpannableString(context.getString(R.string.notifications_comment));
                break;
            case 4:
                string = new SpannableString(context.getString(R.string.notifications_likes));
                break;
        case 6:
                string = new SpannableString(notification.getDescription());
                break;
        case 7:
                string = new SpannableString(context.getString(R.string.notifications_comment_on_comment));
                break;
            case 8:
                string = new SpannableString(context.getString(R.string.notifications_mention_post));
                break;
            case 9:
                string = new SpannableString(context.getString(R.string.notifications_mention_comment));
                break;
            default:
                string = new SpannableString(notification.getTitle());
                break;
        }
        return string;
    }

    /**
     * Returns any metadata tags for the notification.
     */
    public List<MetadataTag> getActivityMetadataTags() {
        // Stays null when there is no activity, the type is not listed, or nothing matches.
        List<MetadataTag> metadataTags = null;
        if (doesActivityExist()) {

            // Safe because doesActivityExist confirmed the list is non-empty and its first element
            // is non-null.
            ActivityFeedItem activityFeedItem = notification.getActivityGroup().getActivities().get(0);
            String commentWithTagText;
            int type = notification.getType();
            switch (type) {
                case 7:
                case 9:
                // Comment types look for the comment whose text equals the description exactly;
                // the first match's tags are returned. For example, a description "Great run" that
                // matches the second comment returns that comment's tags.
                case 2:
                    commentWithTagText = notification.getDescription();
                    if (activityFeedItem.getComments() != null && activityFeedItem.getComments().size() > 0 && StringUtils.isNotBlank(commentWithTagText)) {
                        for (CheckinComment checkinComment : activityFeedItem.getComments()) {
                            if (commentWithTagText.equals(checkinComment.getComments())) {
                                return checkinComment.getMetadataTags();
                            }
                        }
                    }
                    break;
                case 8:
                // Post types return the activity item's own tags, but only when its notes are
                // non-blank.
                case 10:
                    String postWithTagText = activityFeedItem.getNotes();
                    if (StringUtils.isNotBlank(postWithTagText) && activityFeedItem.getMetadataTags() != null) {
                        return activityFeedItem.getMetadataTags();
                    }
                    break;
            }
        }
        return metadataTags;
    }

    /**
     * Builds a SpannableString of a username based on whether an admin is the source of the notification entry.
     */
    public SpannableString getUsernameSpan(String eventName, Context context) {
        User user = notification.getSource();
        SpannableString string;
        // A blank user id counts as no user, so the label becomes the formatted message-from text
        // with the event name.
        if (user != null && StringUtils.isNotBlank(user.getUserId())) {
            string = SpannableUtils.createColoredSpannableString(UserHelper.createUserFullName(user), UIUtils.getPrimaryColor(context));
        } else {
            String usernameText = context.getResources().getString(R.string.notifications_message_from, eventName);
            string = SpannableUtils.createColoredSpannableString(usernameText, UIUtils.getPrimaryColor(context));
        }
        return string;
    }

    /**
     * Returns an intent based on the type of notification
     */
    protected Intent getNotificationIntent(Context context) {
        Intent intent = null;
        // A non-blank route decides the intent whatever the type is.
        if (StringUtils.isNotBlank(notification.getRoute())) {
            intent = RouteHelper.getIntentFromRoute(notification.getRoute(), context, null);
        } else {
            User user = notification.getSource();
            switch(notification.getType()) {
                case 1:
                case 5:
                    // Follow types open the source user's profile.
                    intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(user.getId(), context);
                    break;
                case 2:
                case 4:
                case 7:
                case 8:
                case 9:
                    // Post and comment types open the comments screen for the activity ID derived
                    // from the target ID; other types, such as 6 or 10, return null.
                    intent = CheckinCommentsFragmentActivity.createIntent(context, null, ActivityFeedItem.createActivityIdFromCheckinId(notification.getTargetId()), null, false);
                    break;
            }
        }
        return intent;
    }

    /**
     * Returns whether or not an activity exists for the Notification.
     */
    public boolean doesActivityExist() {
        // Checks each link in turn so that callers can call get(0) without failing.
        return (notification.getActivityGroup() != null && notification.getActivityGroup().getActivities() != null &&
                notification.getActivityGroup().getActivities().size() > 0 && notification.getActivityGroup().getActivities().get(0) != null);
    }
}
