/*
 * Holds a user's likes, follow links, ratings, favorites, notifications, showups and survey
 * responses, and turns them into Android content provider work.
 * getTimeForMostRecentlyModifiedObject scans every list for its latest updated date.
 * getInsertBatch walks the same lists in a fixed order and emits insert or delete operations,
 * mostly against the user sync table through buildContentProviderOperations. Both methods read all
 * eight lists, so every list must be set to a non-null value first. The date scan also reorders
 * the lists in place, which changes the order of any batch built after it.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;

public class UserDump extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances and used only to serialize each rating into the metadata column of
	 * its sync row.
	 */
	private static Gson gson = Utils.createGsonParser();

	/**
	 * These lists are filled through the setters, and both methods below iterate them without null
	 * checks.
	 */
	private List<LikeCheckIn> likes;
	private List<FollowLink> followers;
	private List<FollowLink> following;
	private List<ItemRating> ratings;
	private List<ItemFavorite> favorites;
	private List<Notification> notifications;
	private List<Showup> showUps;
	private List<SurveyQuestionResponse> surveyQuestionResponses;

	public UserDump(){}

	public List<LikeCheckIn> getLikes() {
		return likes;
	}

	public void setLikes(List<LikeCheckIn> likes) {
		this.likes = likes;
	}

	public List<FollowLink> getFollowers() {
		return followers;
	}

	public void setFollowers(List<FollowLink> followers) {
		this.followers = followers;
	}

	public List<FollowLink> getFollowing() {
		return following;
	}

	public void setFollowing(List<FollowLink> following) {
		this.following = following;
	}

	public List<ItemRating> getRatings() {
		return ratings;
	}

	public void setRatings(List<ItemRating> ratings) {
		this.ratings = ratings;
	}

	public List<ItemFavorite> getFavorites() {
		return favorites;
	}

	public void setFavorites(List<ItemFavorite> favorites) {
		this.favorites = favorites;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(List<Notification> notifications) {
		this.notifications = notifications;
	}

	public List<Showup> getShowUps() {
		return showUps;
	}

	public void setShowUps(List<Showup> showUps) {
		this.showUps = showUps;
	}

	public List<SurveyQuestionResponse> getSurveyQuestionResponses() {
		return surveyQuestionResponses;
	}

	public void setSurveyQuestionResponses(List<SurveyQuestionResponse> surveyQuestionResponses) {
		this.surveyQuestionResponses = surveyQuestionResponses;
	}

	/**
	 * Returns the last modified date available in this UserDump object
	 * @return most recently modified date, or null if there is none
	 */
	public Date getTimeForMostRecentlyModifiedObject(){
		// Collects one candidate per list; a list that is empty, or whose last entry has no
		// updated date, adds nothing.
		List<Date> dates = new ArrayList<>();

		// Likes
		if(!likes.isEmpty()) {
			// Sorts the model's own list in place with the shared comparator and takes the last
			// entry as the candidate, so the stored list order changes as a side effect; the same
			// pattern repeats for each list below.
			Collections.sort(likes, new BaseService.TimingsComparator());
			Date maxDateLikes = likes.get(likes.size() - 1).getUpdated();
			if (maxDateLikes != null) {
				dates.add(maxDateLikes);
			}
		}

		// Followers
		if(!followers.isEmpty()) {
			Collections.sort(followers, new BaseService.TimingsComparator());
			Date maxDateFollowers = followers.get(followers.size() - 1).getUpdated();
			if (maxDateFollowers != null) {
				dates.add(maxDateFollowers);
			}
		}

		// Following
		if(!following.isEmpty()) {
			Collections.sort(following, new BaseService.TimingsComparator());
			Date maxDateFollowing = following.get(following.size() - 1).getUpdated();
			if (maxDateFollowing != null) {
				dates.add(maxDateFollowing);
			}
		}

		// Ratings
		if(!ratings.isEmpty()) {
			Collections.sort(ratings, new BaseService.TimingsComparator());
			Date maxDateRatings = ratings.get(ratings.size() - 1).getUpdated();
			if (maxDateRatings != null) {
				dates.add(maxDateRatings);
			}
		}

		// Favorites
		if(!favorites.isEmpty()) {
			Collections.sort(favorites, new BaseService.TimingsComparator());
			Date maxDateFav = favorites.get(favorites.size() - 1).getUpdated();
			if (maxDateFav != null) {
				dates.add(maxDateFav);
			}
		}

		// Notifications
		if(!notifications.isEmpty()) {
			Collections.sort(notifications, new BaseService.TimingsComparator());
			Date maxDateNotification = notifications.get(notifications.size() - 1).getUpdated();
			if (maxDateNotification != null) {
				dates.add(maxDateNotification);
			}
		}

		// ShowUps
		if(!showUps.isEmpty()) {
			Collections.sort(showUps, new BaseService.TimingsComparator());
			Date maxDateShowups = showUps.get(showUps.size() - 1).getUpdated();
			if (maxDateShowups != null) {
				dates.add(maxDateShowups);
			}
		}

		// Survey Question Response
		if(!surveyQuestionResponses.isEmpty()) {
			Collections.sort(surveyQuestionResponses, new BaseService.TimingsComparator());
			Date maxDateSurveys = surveyQuestionResponses.get(surveyQuestionResponses.size() - 1).getUpdated();
			if (maxDateSurveys != null) {
				dates.add(maxDateSurveys);
			}
		}

		// Picks the latest candidate by natural Date order, e.g. likes ending at 10:00 and ratings
		// at 12:00 yield 12:00; with no candidates the result stays null.
		Date date = null;
		if(!dates.isEmpty()) {
			Collections.sort(dates);
			date = dates.get(dates.size() - 1);
		}
		return date;
	}

	/**
	 * Only builds the operations without applying them, and the order of entries follows the order
	 * of the lists here.
	 */
	public ArrayList<ContentProviderOperation> getInsertBatch() {
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();

		//add likes to sync table
		for(LikeCheckIn l : likes) {
			ContentProviderOperation op = buildContentProviderOperations(l.getId(), UserAction.LIKE_CHECKIN, l.getCheckInId(), null, l.isDisabled());
			batch.add(op);
		}

		//add followers to sync table
		for(FollowLink f : followers){
			// Followers and following both map to the linked user's id; getUser() is dereferenced
			// without a check, as is getItem() for favorites below.
			ContentProviderOperation op = buildContentProviderOperations(f.getId(), UserAction.FOLLOWER, f.getUser().getId(), null, f.isDisabled());
			batch.add(op);
		}

		//add following to sync table
		for(FollowLink f : following){
			ContentProviderOperation op = buildContentProviderOperations(f.getId(), UserAction.FOLLOWING, f.getUser().getId(), null, f.isDisabled());
			batch.add(op);
		}

		//add ratings to sync table
		for(ItemRating r : ratings) {
			// Ratings with no item are skipped, and the rest carry the whole rating as JSON in the
			// metadata column.
			if(r.getItem() != null) {
				ContentProviderOperation op = buildContentProviderOperations(r.getId(), UserAction.RATING, r.getItem().getId(), gson.toJson(r), r.isDisabled());
				batch.add(op);
			}
		}

		//add favorites to sync table
		for(ItemFavorite f : favorites){
			ContentProviderOperation op = buildContentProviderOperations(f.getId(), UserAction.FAVORITE, f.getItem().getId(), null, f.isDisabled());
			batch.add(op);
		}

		//add notifications to notifications table and their source users to user table
		for(Notification n : notifications){
			// Notifications bypass the sync table and are inserted directly, whatever their state.
			ContentProviderOperation op = ContentProviderOperation.newInsert(NotificationsTable.CONTENT_URI)
					.withValues(Notification.getContentValuesForNotification(n))
					.build();
			batch.add(op);

			if(n.getSource() != null) {
				// Each notification with a source also inserts that user into the user table,
				// keyed by the source's id.
				ContentProviderOperation userCacheOp = ContentProviderOperation.newInsert(UserTable.buildGetByUserId(n.getSource().getId()))
						.withValues(User.getContentValuesForUser(n.getSource(), false))
						.build();
				batch.add(userCacheOp);
			}
		}

		//add showups to sync and showups table
		for(Showup s : showUps){
			if(s.getItem() != null) {
				ContentProviderOperation op = buildContentProviderOperations(s.getId(), UserAction.SHOWUP, s.getItem().getId(), null, s.isDisabled());
				batch.add(op);

				// The sync row is inserted or deleted according to the disabled flag, but a showup
				// row is inserted only when the showup is enabled and has a user.
				if (!s.isDisabled() && s.getUser() != null) {
					ContentProviderOperation showupOp = ContentProviderOperation.newInsert(ShowupTable.CONTENT_URI)
							.withValues(s.getContentValues())
							.build();
					batch.add(showupOp);
				}
			}
		}

		//add survey question responses to sync table
		for(SurveyQuestionResponse s : surveyQuestionResponses){

			// Responses without an id are skipped, and their mapping value is the question id
			// rather than an item id.
			if(s.getId() != null) {
				ContentProviderOperation op = buildContentProviderOperations(s.getId(), UserAction.SURVEY_RESPONSE, s.getQuestionId() , null, s.isDisabled());
				batch.add(op);
			}
		}

		return batch;
	}

	/**
	 * Returns an insert when delete is false; otherwise it returns a delete keyed only by type and
	 * mappingId, and id and metadata are ignored.
	 */
	private ContentProviderOperation buildContentProviderOperations(String id, UserAction type, String mappingId, String metadata, boolean delete){
		ContentProviderOperation operation;
		if(!delete) {
			ContentValues cv = new ContentValues();
			cv.put("action_id", id);
			// Stores the enum ordinal, so reordering the UserAction constants would change the
			// meaning of rows already stored.
			cv.put("type", type.ordinal());
			cv.put("mapping_id", mappingId);
			cv.put("metadata", metadata);

			operation = ContentProviderOperation.newInsert(UserSyncTable.CONTENT_URI)
					.withValues(cv)
					.build();
		}else{
			operation = ContentProviderOperation.newDelete(UserSyncTable.createDeleteUri(type, mappingId))
					.build();
		}
		return operation;
	}
}
