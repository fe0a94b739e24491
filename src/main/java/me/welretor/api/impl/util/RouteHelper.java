/*
 * Turns a route string from the API into a Route model, and then into an Intent for the screen
 * that serves it. getRouteModelFromRoute splits the string on slashes and reads the first part to
 * tell web links from app routes. It takes the type from the second part and the ids from the
 * parts after it, and falls back to the ERROR type on any parse failure. getIntentFromRoute calls
 * it and maps each route type to a screen, passing the item id, survey id or calling activity id
 * as that screen needs.
 */
package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.api.model.Route;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.ListConfig;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.ui.AboutConfirmationFragmentActivity;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.BookmarksFragmentActivity;
import me.welretor.ui.LeaderboardActivity;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.PhotoFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;

import org.apache.commons.lang.StringUtils;

public class RouteHelper {
	
	/**
	 * Return the route model from the url returned by the API
	 * 
	 * @param routeUrl
	 * @return The route object
	 */
	public static Route getRouteModelFromRoute(String routeUrl){
		Route route = new Route();
		route.setItemId(routeUrl);
		if (routeUrl != null && routeUrl.length() > 0){
			String[] parts = routeUrl.split("/+"); // splits on runs of one or more forward slashes
			// With fewer than two parts, such as a bare word with no slash, nothing is set and the
			// type ends as ERROR below.
			if (parts.length >= 2)
			try{
				if (parts[0].toLowerCase(Locale.US).startsWith("http")){
					route.setType(Route.RouteType.WEB);
					route.setItemId(routeUrl);
				}
				else if (parts[0].toLowerCase(Locale.US).startsWith("tt") || parts[0].toLowerCase(Locale.US).startsWith("dd")){
					route.setType(parts[1]);
					if(parts[1].toLowerCase(Locale.US).equals("survey")){
						//Don't include surveys that do not have a proper content Id and especially V2 routes because they lack data.
						//This will throw an exception which means the type will get set to 'error'
						if(StringUtils.isNotBlank(parts[2]) && !parts[2].equalsIgnoreCase("0") && !StringUtils.containsIgnoreCase(routeUrl, "v2")){
							route.setSurveyId(parts[2]);
							if(parts.length == 4 && !parts[3].equalsIgnoreCase("0")){
								route.setItemId(parts[3]);
							}
							else {
								route.setItemId(null);
							}
						} else {
							throw new MalformedDDUrlException();
						}
					}
					else if(parts.length >= 3){
						// The third part becomes the item id, 123 in the example above, and any
						// parts after it are ignored.
						route.setItemId(parts[2]);
					}
				}
			}catch (Exception e){
				// Any exception, including an out-of-range part index or the malformed survey
				// exception, makes the route ERROR instead of reaching the caller.
				route.setType(Route.RouteType.ERROR);
			}
		}
		// A first part that is neither http nor tt or dd leaves the type unset, and this fallback
		// then gives callers a non-null type.
		if (route.getType() == null){
			route.setType(Route.RouteType.ERROR);
		}
		return route;
	}
	
	
	/**
	 * Parse url and create the intent to start the associated feature activity
	 * 
	 * @return Intent to start activity
	 */
	public static Intent getIntentFromRoute( String routeUrl, Context context, String activityId )
	{
		Intent intent = null;
		
		// The parser's ERROR fallback keeps the type non-null, so the switch below does not throw
		// on a null type.
		Route route = getRouteModelFromRoute(routeUrl);
		switch (route.getType())
		{
		case WEB:
			intent = new Intent(context, WebsiteFragmentActivity.class);
			intent.putExtra("ARGS", route.getItemId());
			// setFlags replaces any flags rather than adding to them, so the web screen starts
			// with only CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case SURVEY:
			// Only the SURVEY and ITEM screens receive the caller's activityId.
			intent = StartSurveyFragmentActivity.createIntent(context, route.getSurveyId(),route.getItemId(), activityId);
			break;
        case POLL:
            intent = PollFragmentActivity.createIntent(context, route.getItemId());
            break;
		case TOPICINFO:
			intent = FileLinksListFragmentActivity.createIntent(context, route.getItemId());
			break;
		case UPDATE:
			intent = UpdateFragmentActivity.createIntent(context, route.getItemId());
			break;
		case AGENDA:
			intent = AgendaListFragmentActivity.createIntent(context, route.getItemId());
			break;
		case PROFILE:
			intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(route.getItemId(), context);
			break;
		case ITEM:
			intent = ItemDetailsFragmentActivity.createItemDetailsIntent(route.getItemId(), context, activityId);
			break;
		case CHECKIN:
			// CHECKIN opens the ACTIVITY screen with the activity id made from the check-in id.
			intent = CheckinCommentsFragmentActivity.createIntent(context, null, ActivityFeedItem.createActivityIdFromCheckinId(route.getItemId()), null, false);
			break;
		case SHOWUP:
			intent = ShowupAndShowItemActionActivity.createIntent(context,route.getItemId());
			break;
		case LEADERBOARD:
			intent = LeaderboardActivity.createIntent(context);
			break;
		case MAP:
			intent = MapsActivity.createIntent(context,route.getItemId());
			break;
		case ACTIVITY_FEED:
			intent = ActivityFeedFragmentActivity.createIntent(context);
			break;
		case HASHTAG:
			intent = HashtagFeedFragmentActivity.createIntent(context, route.getItemId());
			break;
		case ACTIVITY:
			intent = CheckinCommentsFragmentActivity.createIntent(context, null, route.getItemId(), null, false);
			break;
		case FRIENDS:
			// This screen ignores the route id and shows connections for the user id stored in
			// StateManager.
			intent = ConnectionsFragmentActivity.createConnectionsActivityIntent(StateManager.getUserId(context), context);
			break;
		case ABOUT:
			intent = AboutConfirmationFragmentActivity.createIntent(context);
			break;
		case ERROR:
			// The error screen gets the raw route string rather than a parsed id.
			intent = MicroAppErrorFragmentActivity.createIntent(context, routeUrl);
			break;
		case USERS:
			intent = UsersFragmentActivity.createUserListIntent(context);
			break;
		case QRCODESCANNER:
			intent = new Intent(context, QRCodeActivity.class);
			break;
		case LEADS:
			intent = new Intent(context, LeadListFragmentActivity.class);
			break;
		case TOPIC:
			// Only the id is set on the list config; every other setting keeps its ListConfig
			// default.
			ListConfig listConfig = new ListConfig();
			listConfig.setId(route.getItemId());
			intent = ItemsWithDescriptionFragmentActivity.createIntent(context, listConfig, null);
			break;
		case PHOTOFEED:
		    intent = new Intent(context, PhotoFeedFragmentActivity.class);
		    break;
		case FAVORITES:
			intent = BookmarksFragmentActivity.createIntent(context);
			break;
		default:
			// Route types without a case here open the activity feed, the same screen as
			// ACTIVITY_FEED.
			intent = ActivityFeedFragmentActivity.createIntent(context);
			break;
		}
		
		return intent;
	}
	

}
