/*
 * Holds one notification row and builds its display text, sender label and target Intent for
 * NotificationFragment's adapter. The cursor constructor reads fields by fixed column position,
 * parses the metadata-tag JSON with a shared Gson, and builds the source User from four columns.
 * The text, label and intent methods follow the same type rules as NotificationHelper but read
 * this object's fields. The no-argument constructor and the setters allow building an instance
 * without a cursor.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.api.model.v2.User;
import me.welretor.image.Utils;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.MetadataTagListHelper;
import me.welretor.util.SpannableUtils;
import me.welretor.util.UserHelper;

import org.apache.commons.lang.StringUtils;

public class NotificationViewModel {

    /**
     * A single parser shared by all instances, so binding a row does not create a new Gson.
     */
    private static final Gson gson = Utils.createGsonParser();

    private String id;
    private String title;
    private String description;
    private String targetId;
    private Date updated;
    private int type;
    private boolean isHidden;
    private String route;
    private String postImageUrl;
    /**
     * Null unless column 10 held non-blank JSON.
     */
    private List<MetadataTag> descriptionMetadataTags;
    /**
     * Always set by the cursor constructor, even when the name and id columns are empty.
     */
    private User source;

    /**
     * Leaves every field at its default: type 0, a null updated date and a null source.
     */
    public NotificationViewModel() {
    }

    /**
     * Column positions must follow UtilCursor.INotificationQuery.PROJECTION's order, and the
     * cursor must be on a row: 0 id, 2 title, 3 description, 4 type, 5 source user id, 6 target
     * id, 7 hidden flag, 8 route, 9 post image, 10 tag JSON, 11 and 12 names, 13 image, 14 updated
     * millis.
     */
    public NotificationViewModel(Cursor cursor) {
        id = cursor.getString(0);
        title = cursor.getString(2);
        description = cursor.getString(3);
        targetId = cursor.getString(6);
        // Always a non-null Date here, so the fragment's null check matters only for instances
        // built through setters.
        updated = new Date(cursor.getLong(14));
        type = cursor.getInt(4);
        // Any positive value means hidden; zero or a negative value means shown.
        isHidden = cursor.getInt(7) > 0 ? true : false;
        route = cursor.getString(8);
        postImageUrl = cursor.getString(9);
        String descriptionMetadataTagsDB = cursor.getString(10);
        // Null or blank JSON skips parsing and leaves the tag list null.
        if (StringUtils.isNotBlank(descriptionMetadataTagsDB)) {
            descriptionMetadataTags = MetadataTagListHelper.createMetadataTagList(descriptionMetadataTagsDB, gson);
        }

        // The user is built even when its columns are null; a blank user id then makes
        // getUsernameSpan use the event label.
        User user = new User();
        user.setFirstName(cursor.getString(11));
        user.setLastName(cursor.getString(12));
        user.setUserId(cursor.getString(5));
        user.setImageUrl(cursor.getString(13));

        source = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getSource() {
        return source;
    }

    public void setSource(User source) {
        this.source = source;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getPostImageUrl() {
        return postImageUrl;
    }

    public void setPostImageUrl(String postImageUrl) {
        this.postImageUrl = postImageUrl;
    }

    public List<MetadataTag> getDescriptionMetadataTags() {
        return descriptionMetadataTags;
    }

    public void setDescriptionMetadataTags(List<MetadataTag> descriptionMetadataTags) {
        this.descriptionMetadataTags = descriptionMetadataTags;
    }

    public SpannableString getNotificationTextSpan(Context context) {
        SpannableString string;
        // Type 0, as left by the no-argument constructor, falls to the default case and shows the
        // title.
        switch(this.getType()) {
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
                // Type 6 shows the description itself; the fragment may also append the
                // description's tag text after it.
                string = new SpannableString(this.getDescription());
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
                string = new SpannableString(this.getTitle());
                break;
        }
        return string;
    }

    /**
     * Builds a SpannableString of a username based on whether an admin is the source of the notification entry.
     */
    public SpannableString getUsernameSpan(String eventName, Context context) {
        User user = this.getSource();
        SpannableString string;
        if (user != null && StringUtils.isNotBlank(user.getUserId())) {
            string = SpannableUtils.createColoredSpannableString(UserHelper.createUserFullName(user), UIUtils.getPrimaryColor(context));
        } else {
            // The event name fills the format argument; the fragment passes an empty string when
            // there is no event config.
            String usernameText = context.getResources().getString(R.string.notifications_message_from, eventName);
            string = SpannableUtils.createColoredSpannableString(usernameText, UIUtils.getPrimaryColor(context));
        }
        return string;
    }

    protected Intent getNotificationIntent(Context context) {
        Intent intent = null;
        // A non-blank route takes priority over the type switch.
        if (StringUtils.isNotBlank(this.getRoute())) {
            intent = RouteHelper.getIntentFromRoute(this.getRoute(), context, null);
        } else {
            User user = this.getSource();
            switch(this.getType()) {
                case 1:
                case 5:
                    // Follow types open the profile for the source user's getId().
                    intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(user.getId(), context);
                    break;
                case 2:
                case 4:
                case 7:
                case 8:
                case 9:
                    // Comment and post types open the comments screen for the activity ID built
                    // from the target ID; any other type leaves the intent null.
                    intent = CheckinCommentsFragmentActivity.createIntent(context, null, ActivityFeedItem.createActivityIdFromCheckinId(this.getTargetId()), null, false);
                    break;
            }
        }
        return intent;
    }
}
