// Stand-in for the event's server: the v2 calls the app makes, each answer computed from the Store.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import eventserver.EventServer.Fail;
import eventserver.EventServer.Req;

import static eventserver.Store.bool;
import static eventserver.Store.find;
import static eventserver.Store.list;
import static eventserver.Store.pub;
import static eventserver.Store.str;

/**
 * Answers the app's v2 calls in memory: handle picks one of four groups by the first path part,
 * and each group matches the method and path in turn and reads or changes the event's JSON
 * collections held in the Store. Records are never removed from a collection; add, upsert, remove
 * and disable set Disabled and stamp Updated, and live skips disabled ones, while the since-based
 * syncs still return them. A user's points are recomputed from the live records every time a user
 * view is built.
 */
class Api {
	/** At most this many users go out in one user list; a user sync then answers 3000 ("more users"). */
	private static final int USER_LIST_LIMIT = 500;
	private static final String[] DUMP = {"Lists", "Filters", "FilterGroups", "UserGroups", "Surveys", "SurveyQuestions", "Items",
			"ItemRelationships", "ItemFiles", "Files", "Polls", "BeaconMessages", "MapLevels"};
	private static final String[] PROFILE = {"FirstName", "LastName", "Title", "Company", "Bio", "City", "Phone", "TwitterUserName",
			"EmailAddress", "UserName", "ImageUrl", "AllowMessaging"};

	final Store mStore;

	Api(Store store) {
		mStore = store;
	}

	Object handle(Req r) {
		List<String> a = new ArrayList<>();
		switch (r.path[0]) {
			case "admin":
				return admin(r, a);
			case "items":
			case "metadatatags":
			case "booths":
			case "lists":
			case "polls":
			case "surveys":
				return content(r, a);
			case "activitygroups":
			case "activities":
				return feed(r, a);
			default:
				return people(r, a);
		}
	}

	// ---- sign-in, events, syncs

	private Object admin(Req r, List<String> a) {
		if (r.is("POST admin/auth/authenticatebundle", a)) {
			JsonObject body = r.json().getAsJsonObject();
			JsonObject g = account(str(body, "EmailAddress"));
			if (g == null || array(g, "_Apps").isEmpty()) {
				throw new Fail(1405, "This account has no access to the app.");
			}
			String password = str(body, "Password");
			if (str(g, "_Password") != null && (password == null || password.isEmpty())) {
				throw new Fail(1404, "Please enter your password.");
			}
			if (str(g, "_Password") != null && !str(g, "_Password").equals(password)) {
				throw new Fail(1401, "The password is incorrect.");
			}
			return one(globalView(g));
		}
		if (r.is("POST admin/auth/authenticateguest", a)) {
			String device = str(r.json().getAsJsonObject(), "DeviceId");
			JsonObject g = null;
			for (JsonObject o : objs(mStore.mGlobalUsers)) {
				if (bool(o, "IsGuest") && device != null && device.equals(str(o, "_DeviceId"))) {
					g = o;
				}
			}
			if (g == null) {
				g = new JsonObject();
				g.addProperty("Id", mStore.newId());
				g.addProperty("UserName", "guest" + str(g, "Id"));
				g.addProperty("IsGuest", true);
				g.addProperty("_DeviceId", device);
				g.addProperty("_Token", Store.newToken());
				JsonArray apps = new JsonArray();
				mStore.mEvents.keySet().forEach(apps::add);
				g.add("_Apps", apps);
				g.addProperty("Updated", mStore.now());
				mStore.mGlobalUsers.add(g);
			}
			return one(globalView(g));
		}
		if (r.is("POST admin/auth/logout", a)) {
			JsonPrimitive device = new JsonPrimitive(String.valueOf(str(r.json().getAsJsonObject(), "DeviceId")));
			boolean dropped = false;
			for (JsonObject ev : mStore.mEvents.values()) {
				for (JsonObject u : objs(list(ev, "Users"))) {
					dropped |= u.has("_Push") && u.getAsJsonObject("_Push").entrySet().removeIf(p -> device.equals(p.getValue()));
				}
			}
			return dropped;
		}
		if (r.is("POST admin/auth/resetpassword", a)) {
			String email = str(r.json().getAsJsonObject(), "EmailAddress");
			JsonObject g = account(email);
			if (g == null) {
				throw new Fail(1106, "There is no account for " + email + ".");
			}
			return true;
		}
		if (r.is("GET admin/applications", a)) {
			JsonObject g = global(r);
			return arr(mStore.mEvents.values().stream().filter(e -> array(g, "_Apps").contains(e.getAsJsonObject("Admin").get("Id")))
					.map(e -> pub(e.getAsJsonObject("Admin"))));
		}
		if (r.is("GET admin/applications/*", a)) {
			return one(pub(event(a.get(0)).getAsJsonObject("Admin")));
		}
		if (r.is("POST admin/applications/*/link", a)) {
			JsonObject g = global(r);
			JsonObject ev = event(a.get(0));
			if (!array(g, "_Apps").contains(ev.getAsJsonObject("Admin").get("Id"))) {
				throw new Fail(1405, "This account has no access to this event.");
			}
			JsonObject u = find(list(ev, "Users"), "_GlobalUserId", str(g, "Id"));
			if (u == null) {
				u = new JsonObject();
				u.addProperty("_GlobalUserId", str(g, "Id"));
				u.addProperty("UserName", str(g, "UserName"));
				u.addProperty("EmailAddress", str(g, "EmailAddress"));
				u.addProperty("AllowMessaging", true);
				u.addProperty("IsGuest", bool(g, "IsGuest"));
				u.addProperty("IsProfileSetup", false);
				u.add("UserGroups", new JsonArray());
				u.addProperty("_Token", Store.newToken());
				add(list(ev, "Users"), u);
			}
			JsonObject view = userView(ev, u);
			view.addProperty("PasswordToken", str(u, "_Token"));
			return one(view);
		}
		if (r.is("GET admin/datasync", a)) {
			JsonObject ev = ev(r);
			String since = Store.time(r.param("modifiedSince"));
			JsonObject dump = new JsonObject();
			for (String section : DUMP) {
				dump.add(section, arr(objs(list(ev, section)).stream().filter(o -> newer(o, since)).map(o -> dumpView(ev, section, o))));
			}
			return dump;
		}
		if (r.is("GET admin/usersync/*", a)) {
			JsonObject me = me(r);
			JsonObject ev = ev(r);
			String id = str(me, "Id");
			if (!id.equals(a.get(0))) {
				throw new Fail(403, "Only your own actions can be synced.");
			}
			String since = Store.time(r.param("modifiedSince"));
			JsonObject dump = new JsonObject();
			dump.add("Likes", arr(mine(ev, "Likes", "_User", id, since).map(l -> likeView(ev, l))));
			dump.add("Followers", arr(mine(ev, "Follows", "_Followed", id, since).map(f -> followView(ev, f, "_Follower"))));
			dump.add("Following", arr(mine(ev, "Follows", "_Follower", id, since).map(f -> followView(ev, f, "_Followed"))));
			dump.add("Ratings", arr(mine(ev, "Ratings", "_User", id, since).map(o -> ratingView(ev, o))));
			dump.add("Favorites", arr(mine(ev, "Favorites", "_User", id, since).map(f -> with(f, "Item", itemRef(ev, str(f, "_Item"))))));
			dump.add("Notifications", arr(mine(ev, "Notifications", "_User", id, since).map(n -> notificationView(ev, n))));
			dump.add("ShowUps", arr(mine(ev, "Showups", "_User", id, since).map(s -> showupView(ev, s))));
			dump.add("SurveyQuestionResponses", arr(mine(ev, "SurveyResponses", "_User", id, since).map(Store::pub)));
			if (list(ev, "Users").size() > USER_LIST_LIMIT) {
				r.code = 3000;
			}
			return dump;
		}
		if (r.is("GET admin/userlist", a)) {
			JsonObject ev = ev(r);
			String since = Store.time(r.param("modifiedSince"));
			return arr(objs(list(ev, "Users")).stream().filter(u -> !bool(u, "IsGuest") && newer(u, since))
					.sorted(Comparator.comparing(u -> str(u, "Updated"))).limit(USER_LIST_LIMIT).map(u -> userView(ev, u)));
		}
		throw unknown(r);
	}

	// ---- items, lists, tags, booths, polls, surveys

	private Object content(Req r, List<String> a) {
		JsonObject ev = ev(r);
		if (r.is("GET items", a)) {
			String q = lower(r.param("search"));
			return page(r, objs(list(ev, "Items")).stream().filter(i -> !bool(i, "Disabled")
					&& (lower(str(i, "Name")).contains(q) || lower(str(i, "Description")).contains(q))));
		}
		if (r.is("GET items/*", a)) {
			return one(pub(item(ev, a.get(0))));
		}
		if (r.is("GET items/*/ratings", a)) {
			item(ev, a.get(0));
			return arr(live(ev, "Ratings").filter(o -> a.get(0).equals(str(o, "_Item"))).map(o -> ratingView(ev, o)));
		}
		if (r.is("POST items/*/ratings", a)) {
			String me = str(member(r), "Id");
			item(ev, a.get(0));
			JsonObject body = r.json().getAsJsonObject();
			int stars = body.has("Rating") ? body.get("Rating").getAsInt() : 0;
			if (stars < 1 || stars > 5) {
				throw new Fail(400, "A rating is 1 to 5 stars.");
			}
			JsonObject rating = upsert(list(ev, "Ratings"), "_User", me, "_Item", a.get(0));
			rating.addProperty("Rating", stars);
			rating.addProperty("Comments", str(body, "Comments"));
			return one(ratingView(ev, rating));
		}
		if (r.is("GET items/*/showups", a)) {
			item(ev, a.get(0));
			return arr(live(ev, "Showups").filter(s -> a.get(0).equals(str(s, "_Item"))).map(s -> showupView(ev, s)));
		}
		if (r.is("POST items/*/showups", a)) {
			String me = str(me(r), "Id");
			item(ev, a.get(0));
			boolean soft = bool(r.json().getAsJsonObject(), "IsTransient");
			JsonObject old = first(ev, "Showups", "_User", me, "_Item", a.get(0));
			boolean wasHard = old != null && !bool(old, "Disabled") && !bool(old, "IsTransient");
			JsonObject s = upsert(list(ev, "Showups"), "_User", me, "_Item", a.get(0));
			s.addProperty("IsTransient", soft && !wasHard);
			return one(showupView(ev, s));
		}
		if (r.is("GET items/*/activitygroups", a)) {
			item(ev, a.get(0));
			JsonObject supplement = new JsonObject();
			supplement.add("ShowUps", arr(live(ev, "Showups").filter(s -> a.get(0).equals(str(s, "_Item"))).map(s -> showupView(ev, s))));
			r.supplement = supplement;
			return groups(r, ev, p -> a.get(0).equals(str(p, "_Target")));
		}
		if (r.is("GET items/*/polls", a)) {
			item(ev, a.get(0));
			return arr(live(ev, "Polls").filter(p -> a.get(0).equals(str(p, "ItemId"))).map(p -> pollView(ev, p)));
		}
		if (r.is("POST items/*/inforequest", a)) {
			JsonObject me = member(r);
			JsonObject item = item(ev, a.get(0));
			if (str(item, "ConnectedUserId") == null) {
				throw new Fail(400, str(item, "Name") + " takes no information requests.");
			}
			JsonObject lead = upsert(list(ev, "Leads"), "_Capturer", str(item, "ConnectedUserId"), "_LeadUser", str(me, "Id"));
			lead.addProperty("_Item", a.get(0));
			lead.addProperty("Notes", "Asked for information about " + str(item, "Name"));
			if (!lead.has("Created")) {
				lead.addProperty("Created", str(lead, "Updated"));
			}
			return one(leadView(ev, lead));
		}
		if (r.is("DELETE items/*/inforequest", a)) {
			JsonObject me = member(r);
			JsonObject item = item(ev, a.get(0));
			JsonObject lead = first(ev, "Leads", "_Capturer", str(item, "ConnectedUserId"), "_LeadUser", str(me, "Id"));
			if (lead == null || bool(lead, "Disabled") || !a.get(0).equals(str(lead, "_Item"))) {
				throw new Fail(404, "There is no information request for " + str(item, "Name") + ".");
			}
			disable(lead);
			return one(leadView(ev, lead));
		}
		if (r.is("GET metadatatags", a)) {
			String q = lower(r.param("search")).replace("#", "").replace("@", "");
			if ("Mention".equals(r.param("type"))) {
				return arr(live(ev, "Users").filter(u -> !bool(u, "IsGuest") && (lower(str(u, "FirstName")).startsWith(q)
						|| lower(str(u, "LastName")).startsWith(q) || lower(name(u)).startsWith(q))).map(u -> {
					JsonObject m = new JsonObject();
					m.addProperty("UserId", str(u, "Id"));
					m.addProperty("FirstName", str(u, "FirstName"));
					m.addProperty("LastName", str(u, "LastName"));
					m.addProperty("ImageUrl", str(u, "ImageUrl"));
					return m;
				}));
			}
			return arr(Stream.concat(live(ev, "Activities"), live(ev, "Comments")).flatMap(o -> objs(array(o, "MetadataTags")).stream()).filter(t -> "Hashtag".equals(str(t, "Type")))
					.map(t -> lower(str(t, "Value")).replace("#", "")).filter(v -> v.contains(q))
					.collect(Collectors.groupingBy(v -> v, Collectors.counting())).entrySet().stream()
					.sorted((x, y) -> Long.compare(y.getValue(), x.getValue())).map(e -> {
						JsonObject h = new JsonObject();
						h.addProperty("Value", e.getKey());
						h.addProperty("Count", e.getValue());
						return h;
					}));
		}
		if (r.is("GET booths", a)) {
			String since = Store.time(r.param("modifiedSince"));
			return arr(objs(list(ev, "Booths")).stream().filter(b -> newer(b, since)).map(Store::pub));
		}
		if (r.is("GET lists/*/items", a)) {
			byId(ev, "Lists", a.get(0));
			return page(r, live(ev, "Items").filter(i -> a.get(0).equals(str(i, "ListId"))));
		}
		if (r.is("GET polls/*", a)) {
			JsonObject poll = byId(ev, "Polls", a.get(0));
			r.doNotCallMs = open(poll) ? "5000" : "60000";
			return one(pollView(ev, poll));
		}
		if (r.is("POST polls/*/responses", a)) {
			String me = str(member(r), "Id");
			JsonObject poll = byId(ev, "Polls", a.get(0));
			String option = str(r.json().getAsJsonObject(), "OptionId");
			if (find(array(poll, "Options"), "Id", option) == null) {
				throw new Fail(400, "That is not an option of this poll.");
			}
			if (!open(poll)) {
				throw new Fail(400, "This poll is closed.");
			}
			JsonObject answer = upsert(list(ev, "PollAnswers"), "_User", me, "PollId", a.get(0));
			answer.addProperty("OptionId", option);
			touch(poll);
			r.confirmation = confirmation(ev, me, "Thanks for voting", poll.has("Points") ? poll.get("Points").getAsInt() : 0);
			return one(pub(answer));
		}
		if (r.is("POST surveys/*/questions/*/responses", a)) {
			String me = str(member(r), "Id");
			JsonObject question = byId(ev, "SurveyQuestions", a.get(1));
			if (!a.get(0).equals(str(question, "SurveyId"))) {
				throw new Fail(404, "That question is not part of this survey.");
			}
			JsonObject body = r.json().getAsJsonObject();
			JsonArray options = array(body, "OptionIds");
			for (JsonElement o : options) {
				if (find(array(question, "Options"), "Id", o.getAsString()) == null) {
					throw new Fail(400, "That is not an option of this question.");
				}
			}
			if (options.isEmpty() && lower(str(body, "Text")).trim().isEmpty()) {
				throw new Fail(400, "The answer is empty.");
			}
			JsonObject response = upsert(list(ev, "SurveyResponses"), "_User", me, "QuestionId", a.get(1), "ItemId", str(body, "ItemId"));
			response.addProperty("SurveyId", a.get(0));
			response.add("OptionIds", options);
			response.addProperty("Text", str(body, "Text"));
			return one(pub(response));
		}
		throw unknown(r);
	}

	// ---- activity feed, posts, likes, comments

	private Object feed(Req r, List<String> a) {
		JsonObject ev = ev(r);
		if (r.is("GET activitygroups", a)) {
			String tag = r.param("hashtag") == null ? null : lower(r.param("hashtag")).replace("#", "");
			return groups(r, ev, p -> tag == null || objs(array(p, "MetadataTags")).stream()
					.anyMatch(t -> "Hashtag".equals(str(t, "Type")) && tag.equals(lower(str(t, "Value")).replace("#", ""))));
		}
		if (r.is("POST activities", a)) {
			JsonObject me = author(r);
			JsonObject body = r.json().getAsJsonObject();
			JsonObject target = body.has("Target") && body.get("Target").isJsonObject() ? body.getAsJsonObject("Target") : null;
			String targetId = target == null ? null : str(item(ev, str(target, "Id")), "Id");
			String notes = str(body, "Notes");
			int images = body.has("ExpectedImageCount") ? body.get("ExpectedImageCount").getAsInt() : 0;
			if (lower(notes).trim().isEmpty() && images == 0) {
				throw new Fail(400, "There is nothing to post.");
			}
			JsonObject post = new JsonObject();
			String checkin = mStore.newId();
			post.addProperty("Id", "checkin-" + checkin);
			post.addProperty("MappingId", checkin);
			post.addProperty("Type", 0);
			post.addProperty("Created", mStore.now());
			post.addProperty("Notes", notes);
			post.addProperty("_Source", str(me, "Id"));
			post.addProperty("_Target", targetId);
			post.add("Images", new JsonArray());
			post.add("MetadataTags", array(body, "MetadataTags"));
			add(list(ev, "Activities"), post);
			for (String mentioned : mentions(post)) {
				notify(ev, mentioned, 8, me, post, name(me) + " mentioned you in a post");
			}
			r.confirmation = confirmation(ev, str(me, "Id"), "Update posted", 10);
			return one(activityView(ev, post));
		}
		if (r.is("GET activities/*", a)) {
			return one(activityView(ev, post(ev, a.get(0))));
		}
		if (r.is("DELETE activities/*", a)) {
			JsonObject me = member(r);
			JsonObject post = post(ev, a.get(0));
			if (!str(me, "Id").equals(str(post, "_Source"))) {
				throw new Fail(403, "Only the author can delete a post.");
			}
			disable(post);
			return one(activityView(ev, post));
		}
		if (r.is("POST activities/*/flag", a)) {
			upsert(list(ev, "Flags"), "_User", str(me(r), "Id"), "_Activity", str(post(ev, a.get(0)), "Id"));
			return true;
		}
		if (r.is("POST activities/*/images", a)) {
			JsonObject me = member(r);
			JsonObject post = post(ev, a.get(0));
			if (!str(me, "Id").equals(str(post, "_Source"))) {
				throw new Fail(403, "Only the author can add photos to a post.");
			}
			JsonObject image = image(r);
			post.getAsJsonArray("Images").add(image);
			touch(post);
			return one(image);
		}
		if (r.is("POST activities/*/likes", a)) {
			JsonObject me = member(r);
			JsonObject post = post(ev, a.get(0));
			JsonObject like = upsert(list(ev, "Likes"), "_User", str(me, "Id"), "_Activity", str(post, "Id"));
			like.addProperty("CheckInId", str(post, "MappingId"));
			touch(post);
			notify(ev, str(post, "_Source"), 4, me, post, name(me) + " liked your post");
			return one(likeView(ev, like));
		}
		if (r.is("DELETE activities/*/likes", a)) {
			JsonObject me = member(r);
			JsonObject post = post(ev, a.get(0));
			if (remove(ev, "Likes", "_User", str(me, "Id"), "_Activity", str(post, "Id"))) {
				touch(post);
			}
			return new JsonArray();
		}
		if (r.is("POST activities/*/comments", a)) {
			JsonObject me = author(r);
			JsonObject post = post(ev, a.get(0));
			JsonObject body = r.json().getAsJsonObject();
			if (lower(str(body, "Comments")).trim().isEmpty()) {
				throw new Fail(400, "The comment is empty.");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("Comments", str(body, "Comments"));
			comment.add("MetadataTags", array(body, "MetadataTags"));
			comment.addProperty("_User", str(me, "Id"));
			comment.addProperty("_Activity", str(post, "Id"));
			add(list(ev, "Comments"), comment);
			touch(post);
			notify(ev, str(post, "_Source"), 2, me, post, name(me) + " commented on your post");
			for (String mentioned : mentions(comment)) {
				notify(ev, mentioned, 9, me, post, name(me) + " mentioned you in a comment");
			}
			return one(commentView(ev, comment));
		}
		if (r.is("DELETE activities/*/comments/*", a)) {
			JsonObject me = member(r);
			JsonObject post = post(ev, a.get(0));
			JsonObject comment = first(ev, "Comments", "Id", a.get(1), "_Activity", str(post, "Id"));
			if (comment == null || bool(comment, "Disabled")) {
				throw new Fail(404, "There is no such comment.");
			}
			if (!str(me, "Id").equals(str(comment, "_User")) && !str(me, "Id").equals(str(post, "_Source"))) {
				throw new Fail(403, "Only the author can delete a comment.");
			}
			disable(comment);
			touch(post);
			return new JsonArray();
		}
		throw unknown(r);
	}

	// ---- users, follows, favourites, settings, notifications, leads, metrics

	private Object people(Req r, List<String> a) {
		if (r.is("POST metrics", a)) {
			for (JsonElement m : r.json().getAsJsonArray()) {
				JsonObject metric = m.getAsJsonObject();
				metric.addProperty("_User", r.caller == null ? null : str(r.caller, "Id"));
				mStore.mMetrics.add(metric);
			}
			return true;
		}
		JsonObject ev = ev(r);
		if (r.is("POST utilities/declareinterest", a)) {
			upsert(list(ev, "Interests"), "_User", str(me(r), "Id"));
			return true;
		}
		if (r.is("GET users", a)) {
			String q = lower(r.param("search"));
			return arr(live(ev, "Users").filter(u -> !bool(u, "IsGuest") && (lower(name(u)).contains(q)
					|| Stream.of("Title", "Company").anyMatch(f -> lower(str(u, f)).contains(q)))).map(u -> userView(ev, u)));
		}
		if (r.is("GET users/settings", a)) {
			return one(settings(me(r)));
		}
		if (r.is("POST users/settings", a)) {
			JsonObject body = r.json().getAsJsonObject();
			JsonObject s = settings(me(r));
			s.addProperty("ReceiveFromFollowers", bool(body, "ReceiveFromFollowers"));
			s.addProperty("SendToFollowers", bool(body, "SendToFollowers"));
			return true;
		}
		if (r.is("POST users/pushregistration", a)) {
			JsonObject me = me(r);
			JsonObject body = r.json().getAsJsonObject();
			if (!me.has("_Push")) {
				me.add("_Push", new JsonObject());
			}
			me.getAsJsonObject("_Push").addProperty(String.valueOf(str(body, "DeviceId")), str(body, "RegistrationId"));
			return true;
		}
		if (r.is("GET users/leaderboard", a)) {
			return arr(live(ev, "Users").filter(u -> !bool(u, "IsGuest")).map(u -> userView(ev, u))
					.sorted((x, y) -> y.get("Points").getAsInt() - x.get("Points").getAsInt()).limit(20));
		}
		if (r.is("GET users/matches", a)) {
			JsonObject me = me(r);
			return arr(live(ev, "Users").filter(u -> u != me && !bool(u, "IsGuest") && shared(me, u) > 0)
					.sorted((x, y) -> shared(me, y) - shared(me, x)).map(u -> userView(ev, u)));
		}
		if (r.is("POST users/usergroups", a)) {
			JsonObject me = me(r);
			JsonArray groups = new JsonArray();
			for (JsonElement g : r.json().getAsJsonArray()) {
				byId(ev, "UserGroups", g.getAsString());
				groups.add(g.getAsInt());
			}
			me.add("UserGroups", groups);
			touch(me);
			return one(userView(ev, me));
		}
		if (r.is("POST users/oauth/*", a) || r.is("DELETE users/oauth/*", a)) {
			JsonObject me = member(r);
			String partner = a.get(0).toLowerCase(Locale.US);
			String field = "OAuthConnectedTo" + ("linkedin".equals(partner) ? "LinkedIn" : "twitter".equals(partner) ? "Twitter" : "Facebook");
			if (r.method.equals("POST")) {
				JsonObject known = mStore.mSocialTokens.get(str(r.json().getAsJsonObject(), "Token"));
				if (known == null || !partner.equals(str(known, "Partner"))) {
					throw new Fail(403, "The " + partner + " sign-in was not accepted.");
				}
			}
			me.addProperty(field, r.method.equals("POST"));
			touch(me);
			return true;
		}
		if (r.is("GET usergroups", a)) {
			return arr(live(ev, "UserGroups").map(Store::pub));
		}
		if (r.is("GET usergroups/*/users", a)) {
			int group = Integer.parseInt(str(byId(ev, "UserGroups", a.get(0)), "Id"));
			return arr(live(ev, "Users").filter(u -> array(u, "UserGroups").contains(new JsonPrimitive(group))).map(u -> userView(ev, u)));
		}
		if (r.is("GET notifications", a)) {
			String me = str(me(r), "Id");
			return arr(live(ev, "Notifications").filter(n -> me.equals(str(n, "_User")))
					.sorted(Comparator.comparing((JsonObject n) -> str(n, "Updated")).reversed()).map(n -> notificationView(ev, n)));
		}
		if (r.is("POST notifications/read", a)) {
			String me = str(me(r), "Id");
			return arr(live(ev, "Notifications").filter(n -> me.equals(str(n, "_User"))).map(n -> {
				if (!bool(n, "IsRead")) {
					n.addProperty("IsRead", true);
					touch(n);
				}
				return notificationView(ev, n);
			}));
		}
		if (r.is("POST notifications/*/read", a)) {
			JsonObject n = first(ev, "Notifications", "Id", a.get(0), "_User", str(me(r), "Id"));
			if (n == null) {
				throw new Fail(404, "There is no such notification.");
			}
			n.addProperty("IsRead", true);
			touch(n);
			return one(notificationView(ev, n));
		}
		if (r.is("GET leads", a)) {
			String me = str(me(r), "Id");
			return arr(live(ev, "Leads").filter(l -> me.equals(str(l, "_Capturer"))).map(l -> leadView(ev, l)));
		}
		if (r.is("POST leads", a)) {
			JsonObject me = member(r);
			JsonObject body = r.json().getAsJsonObject();
			JsonObject person = body.has("LeadUser") && body.get("LeadUser").isJsonObject() ? body.getAsJsonObject("LeadUser") : new JsonObject();
			JsonObject known = find(list(ev, "Users"), "Id", str(person, "Id"));
			JsonObject lead;
			if (known != null) {
				lead = upsert(list(ev, "Leads"), "_Capturer", str(me, "Id"), "_LeadUser", str(known, "Id"));
			} else {
				lead = new JsonObject();
				lead.addProperty("_Capturer", str(me, "Id"));
				lead.add("_Person", person);
				add(list(ev, "Leads"), lead);
			}
			lead.addProperty("Notes", str(body, "Notes"));
			if (!lead.has("Created")) {
				lead.addProperty("Created", str(lead, "Updated"));
			}
			return one(leadView(ev, lead));
		}
		if (r.is("GET users/*", a)) {
			return one(userView(ev, user(ev, a.get(0))));
		}
		if (r.is("POST users/*", a)) {
			JsonObject me = me(r);
			if (!str(me, "Id").equals(a.get(0))) {
				throw new Fail(403, "Only your own profile can be changed.");
			}
			JsonObject body = r.json().getAsJsonObject();
			for (String f : new String[] {"EmailAddress", "UserName"}) {
				String v = str(body, f);
				if (v != null && !v.isEmpty() && live(ev, "Users").anyMatch(u -> u != me && v.equalsIgnoreCase(str(u, f)))) {
					throw new Fail(316, v + " is registered to another account.");
				}
			}
			for (String f : PROFILE) {
				if (body.has(f) && !body.get(f).isJsonNull()) {
					me.add(f, body.get(f));
				}
			}
			me.addProperty("IsProfileSetup", !lower(str(me, "FirstName")).trim().isEmpty() && !lower(str(me, "LastName")).trim().isEmpty());
			touch(me);
			return one(userView(ev, me));
		}
		if (r.is("POST users/*/images", a)) {
			JsonObject me = me(r);
			if (!str(me, "Id").equals(a.get(0))) {
				throw new Fail(403, "Only your own photo can be changed.");
			}
			JsonObject image = image(r);
			me.addProperty("ImageUrl", str(image, "Url"));
			touch(me);
			return one(image);
		}
		if (r.is("GET users/*/activitygroups", a)) {
			user(ev, a.get(0));
			return groups(r, ev, p -> a.get(0).equals(str(p, "_Source")));
		}
		if (r.is("GET users/*/followers", a) || r.is("GET users/*/following", a)) {
			boolean followers = r.path[2].equals("followers");
			String id = str(user(ev, a.get(0)), "Id");
			return arr(live(ev, "Follows").filter(f -> id.equals(str(f, followers ? "_Followed" : "_Follower")))
					.map(f -> userView(ev, user(ev, str(f, followers ? "_Follower" : "_Followed")))));
		}
		if (r.is("POST users/*/followers", a)) {
			JsonObject me = member(r);
			JsonObject other = user(ev, a.get(0));
			if (me == other) {
				throw new Fail(400, "You can't follow yourself.");
			}
			JsonObject old = first(ev, "Follows", "_Follower", str(me, "Id"), "_Followed", a.get(0));
			upsert(list(ev, "Follows"), "_Follower", str(me, "Id"), "_Followed", a.get(0));
			if (old == null || bool(old, "Disabled")) {
				notify(ev, a.get(0), 1, me, null, name(me) + " is now following you");
			}
			return one(userView(ev, other));
		}
		if (r.is("DELETE users/*/followers", a)) {
			JsonObject me = member(r);
			JsonObject other = user(ev, a.get(0));
			remove(ev, "Follows", "_Follower", str(me, "Id"), "_Followed", a.get(0));
			return one(userView(ev, other));
		}
		if (r.is("GET users/*/favorites", a)) {
			String id = str(user(ev, a.get(0)), "Id");
			return arr(live(ev, "Favorites").filter(f -> id.equals(str(f, "_User"))).map(f -> itemRef(ev, str(f, "_Item"))));
		}
		if (r.is("POST users/*/favorites/*", a) || r.is("DELETE users/*/favorites/*", a)) {
			JsonObject me = member(r);
			if (!str(me, "Id").equals(a.get(0))) {
				throw new Fail(403, "Only your own favourites can be changed.");
			}
			JsonObject item = item(ev, a.get(1));
			if (r.method.equals("POST")) {
				upsert(list(ev, "Favorites"), "_User", a.get(0), "_Item", a.get(1));
			} else {
				remove(ev, "Favorites", "_User", a.get(0), "_Item", a.get(1));
			}
			return one(pub(item));
		}
		throw unknown(r);
	}

	/** Answers the stand-in sign-in page: {token, global user id}, or null when the identity can't sign in there. */
	String[] oauthToken(String partner, String email) {
		JsonObject g = account(email);
		if ("sso".equals(partner)) {
			return g == null || array(g, "_Apps").isEmpty() ? null : new String[] {str(g, "_Token"), str(g, "Id")};
		}
		String token = Store.newToken();
		JsonObject known = new JsonObject();
		known.addProperty("Partner", partner);
		known.addProperty("EmailAddress", email);
		mStore.mSocialTokens.put(token, known);
		return new String[] {token, g == null ? "" : str(g, "Id")};
	}

	/** The (not guest) account with this e-mail address or user name. */
	private JsonObject account(String email) {
		for (JsonObject o : objs(mStore.mGlobalUsers)) {
			if (email != null && !bool(o, "IsGuest") && (email.trim().equalsIgnoreCase(str(o, "EmailAddress"))
					|| email.trim().equalsIgnoreCase(str(o, "UserName")))) {
				return o;
			}
		}
		return null;
	}

	// ---- views

	private JsonObject globalView(JsonObject g) {
		JsonObject view = pub(g);
		view.addProperty("PasswordToken", str(g, "_Token"));
		return view;
	}

	private JsonObject userView(JsonObject ev, JsonObject u) {
		JsonObject view = pub(u);
		view.addProperty("Points", points(ev, str(u, "Id")));
		return view;
	}

	private JsonObject userRef(JsonObject ev, String id) {
		JsonObject u = find(list(ev, "Users"), "Id", id);
		return u == null ? null : userView(ev, u);
	}

	private static JsonObject itemRef(JsonObject ev, String id) {
		JsonObject i = find(list(ev, "Items"), "Id", id);
		return i == null ? null : pub(i);
	}

	private JsonObject dumpView(JsonObject ev, String section, JsonObject o) {
		if (section.equals("Polls")) {
			return pollView(ev, o);
		}
		if (section.equals("Surveys")) {
			return with(o, "Questions", arr(live(ev, "SurveyQuestions").filter(q -> str(o, "Id").equals(str(q, "SurveyId"))).map(Store::pub)));
		}
		return pub(o);
	}

	private JsonObject pollView(JsonObject ev, JsonObject poll) {
		List<JsonObject> answers = live(ev, "PollAnswers").filter(x -> str(poll, "Id").equals(str(x, "PollId")))
				.sorted(Comparator.comparing((JsonObject x) -> str(x, "Updated")).reversed()).collect(Collectors.toList());
		JsonObject responses = new JsonObject();
		responses.addProperty("Count", answers.size());
		responses.add("Options", arr(objs(array(poll, "Options")).stream().map(o -> {
			JsonObject c = new JsonObject();
			c.addProperty("Id", str(o, "Id"));
			c.addProperty("Count", answers.stream().filter(x -> str(o, "Id").equals(str(x, "OptionId"))).count());
			return c;
		})));
		responses.add("RecentUsers", arr(answers.stream().limit(5).map(x -> userRef(ev, str(x, "_User")))));
		return with(poll, "Responses", responses);
	}

	private JsonObject activityView(JsonObject ev, JsonObject post) {
		JsonObject view = pub(post);
		view.addProperty("ActivityGroupId", str(post, "MappingId"));
		view.add("Source", userRef(ev, str(post, "_Source")));
		view.add("Target", itemRef(ev, str(post, "_Target")));
		view.add("Likes", arr(live(ev, "Likes").filter(l -> str(post, "Id").equals(str(l, "_Activity"))).map(l -> likeView(ev, l))));
		view.add("Comments", arr(live(ev, "Comments").filter(c -> str(post, "Id").equals(str(c, "_Activity"))).map(c -> commentView(ev, c))));
		return view;
	}

	private JsonObject groupView(JsonObject ev, JsonObject post) {
		JsonObject group = new JsonObject();
		group.addProperty("ActivityGroupId", str(post, "MappingId"));
		group.addProperty("Type", 0);
		group.addProperty("Updated", str(post, "Updated"));
		JsonArray activities = new JsonArray();
		activities.add(activityView(ev, post));
		group.add("Activities", activities);
		return group;
	}

	private JsonObject likeView(JsonObject ev, JsonObject like) {
		return with(like, "User", userRef(ev, str(like, "_User")));
	}

	private JsonObject commentView(JsonObject ev, JsonObject comment) {
		return with(comment, "User", userRef(ev, str(comment, "_User")));
	}

	private JsonObject followView(JsonObject ev, JsonObject follow, String who) {
		return with(follow, "User", userRef(ev, str(follow, who)));
	}

	private JsonObject ratingView(JsonObject ev, JsonObject rating) {
		JsonObject view = with(rating, "Item", itemRef(ev, str(rating, "_Item")));
		view.addProperty("ItemId", str(rating, "_Item"));
		view.add("Source", userRef(ev, str(rating, "_User")));
		return view;
	}

	private JsonObject showupView(JsonObject ev, JsonObject showup) {
		JsonObject view = with(showup, "Item", itemRef(ev, str(showup, "_Item")));
		view.add("User", userRef(ev, str(showup, "_User")));
		return view;
	}

	private JsonObject notificationView(JsonObject ev, JsonObject n) {
		JsonObject view = with(n, "Source", userRef(ev, str(n, "_Source")));
		JsonObject post = find(list(ev, "Activities"), "Id", str(n, "_Activity"));
		view.add("ActivityGroup", post == null ? null : groupView(ev, post));
		return view;
	}

	private JsonObject leadView(JsonObject ev, JsonObject lead) {
		JsonObject view = pub(lead);
		view.addProperty("CapturerId", str(lead, "_Capturer"));
		JsonObject u = find(list(ev, "Users"), "Id", str(lead, "_LeadUser"));
		JsonObject person = lead.has("_Person") ? lead.getAsJsonObject("_Person").deepCopy() : new JsonObject();
		if (u != null) {
			for (String f : new String[] {"Id", "FirstName", "LastName", "Title", "Company", "Phone", "ImageUrl"}) {
				person.add(f, u.get(f));
			}
			person.addProperty("Email", str(u, "EmailAddress"));
		}
		view.add("LeadUser", person);
		return view;
	}

	private JsonObject settings(JsonObject me) {
		if (!me.has("_Settings")) {
			JsonObject s = new JsonObject();
			s.addProperty("ReceiveFromFollowers", true);
			s.addProperty("SendToFollowers", true);
			me.add("_Settings", s);
		}
		return me.getAsJsonObject("_Settings");
	}

	// ---- state helpers

	private Object groups(Req r, JsonObject ev, Predicate<JsonObject> which) {
		String before = Store.time(r.param("modifiedBefore"));
		int count = r.param("count") == null ? 20 : Integer.parseInt(r.param("count"));
		return arr(live(ev, "Activities").filter(p -> which.test(p) && (before == null || str(p, "Updated").compareTo(before) < 0))
				.sorted(Comparator.comparing((JsonObject p) -> str(p, "Updated")).reversed()).limit(count).map(p -> groupView(ev, p)));
	}

	private Object page(Req r, Stream<JsonObject> items) {
		int count = r.param("count") == null ? 50 : Integer.parseInt(r.param("count"));
		int page = r.param("page") == null ? 0 : Integer.parseInt(r.param("page"));
		return arr(items.sorted(Comparator.comparing(i -> lower(str(i, "Name")))).skip((long) page * count).limit(count).map(Store::pub));
	}

	private void notify(JsonObject ev, String to, int type, JsonObject from, JsonObject post, String title) {
		if (to == null || to.equals(str(from, "Id")) || find(list(ev, "Users"), "Id", to) == null) {
			return;
		}
		JsonObject n = new JsonObject();
		n.addProperty("Type", type);
		n.addProperty("Title", title);
		n.addProperty("Description", post == null ? title : str(post, "Notes"));
		n.addProperty("TargetId", post == null ? str(from, "Id") : str(post, "MappingId"));
		n.addProperty("IsRead", false);
		n.addProperty("_User", to);
		n.addProperty("_Source", str(from, "Id"));
		n.addProperty("_Activity", post == null ? null : str(post, "Id"));
		add(list(ev, "Notifications"), n);
	}

	private JsonObject confirmation(JsonObject ev, String userId, String title, int earned) {
		JsonObject c = new JsonObject();
		c.addProperty("Title", title);
		c.addProperty("Message", "You earned " + earned + " points. You now have " + points(ev, userId) + " points.");
		return c;
	}

	/** 10 a post, 5 a comment, 2 a like, 5 a rating, a poll's points, 2 a survey answer, 10 a showup (not a passing one). */
	private int points(JsonObject ev, String id) {
		int p = 10 * count(ev, "Activities", "_Source", id) + 5 * count(ev, "Comments", "_User", id) + 2 * count(ev, "Likes", "_User", id)
				+ 5 * count(ev, "Ratings", "_User", id) + 2 * count(ev, "SurveyResponses", "_User", id)
				+ 10 * (int) live(ev, "Showups").filter(s -> id.equals(str(s, "_User")) && !bool(s, "IsTransient")).count();
		for (JsonObject answer : live(ev, "PollAnswers").filter(x -> id.equals(str(x, "_User"))).collect(Collectors.toList())) {
			JsonObject poll = find(list(ev, "Polls"), "Id", str(answer, "PollId"));
			p += poll != null && poll.has("Points") ? poll.get("Points").getAsInt() : 0;
		}
		return p;
	}

	private int count(JsonObject ev, String collection, String field, String id) {
		return (int) live(ev, collection).filter(o -> id.equals(str(o, field))).count();
	}

	private static int shared(JsonObject me, JsonObject other) {
		int n = 0;
		for (JsonElement g : array(me, "UserGroups")) {
			n += array(other, "UserGroups").contains(g) ? 1 : 0;
		}
		return n;
	}

	private JsonObject image(Req r) {
		if (r.body.length == 0) {
			throw new Fail(400, "The image is empty.");
		}
		String name = mStore.newId() + ".jpg";
		mStore.mImages.put(name, r.body);
		JsonObject image = new JsonObject();
		image.addProperty("Id", name.substring(0, name.length() - 4));
		image.addProperty("Url", r.base + "images/" + name);
		return image;
	}

	private static JsonArray array(JsonObject o, String field) {
		return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
	}

	private static List<String> mentions(JsonObject o) {
		return objs(array(o, "MetadataTags")).stream().filter(t -> "Mention".equals(str(t, "Type"))).map(t -> str(t, "Value"))
				.distinct().collect(Collectors.toList());
	}

	private static boolean open(JsonObject poll) {
		String now = Store.at(System.currentTimeMillis());
		return (str(poll, "StartDate") == null || str(poll, "StartDate").compareTo(now) <= 0)
				&& (str(poll, "EndDate") == null || str(poll, "EndDate").compareTo(now) > 0);
	}

	private JsonObject me(Req r) {
		if (r.caller == null) {
			throw new Fail(115, "Please sign in again.");
		}
		return r.caller;
	}

	/** The caller, who must not be a guest. */
	private JsonObject member(Req r) {
		if (bool(me(r), "IsGuest")) {
			throw new Fail(2001, "Guests can't do this. Sign in with your account.");
		}
		return r.caller;
	}

	/** The caller, who may write posts and comments. */
	private JsonObject author(Req r) {
		if (!bool(member(r), "IsProfileSetup")) {
			throw new Fail(2000, "Please complete your profile first.");
		}
		return r.caller;
	}

	private JsonObject global(Req r) {
		if (r.globalCaller == null) {
			throw new Fail(115, "Please sign in again.");
		}
		return r.globalCaller;
	}

	private JsonObject event(String id) {
		JsonObject ev = mStore.mEvents.get(id);
		if (ev == null) {
			throw new Fail(404, "There is no event " + id + ".");
		}
		return ev;
	}

	private static JsonObject ev(Req r) {
		if (r.event == null) {
			throw new Fail(404, "There is no event " + r.param("appkey") + ".");
		}
		return r.event;
	}

	private static JsonObject byId(JsonObject ev, String collection, String id) {
		JsonObject o = find(list(ev, collection), "Id", id);
		if (o == null || bool(o, "Disabled")) {
			throw new Fail(404, "There is no such " + collection.toLowerCase(Locale.US) + ": " + id + ".");
		}
		return o;
	}

	private static JsonObject item(JsonObject ev, String id) {
		return byId(ev, "Items", id);
	}

	private static JsonObject user(JsonObject ev, String id) {
		return byId(ev, "Users", id);
	}

	/** A post by its activity id ("checkin-N") or its check-in id (N). */
	private static JsonObject post(JsonObject ev, String id) {
		for (JsonObject p : objs(list(ev, "Activities"))) {
			if (!bool(p, "Disabled") && (id.equals(str(p, "Id")) || id.equals(str(p, "MappingId")))) {
				return p;
			}
		}
		throw new Fail(404, "This post no longer exists.");
	}

	private static JsonObject first(JsonObject ev, String collection, String... fieldsAndValues) {
		return where(list(ev, collection), fieldsAndValues).findFirst().orElse(null);
	}

	private static Stream<JsonObject> where(JsonArray array, String... kv) {
		return objs(array).stream().filter(o -> {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] == null ? str(o, kv[i]) != null : !kv[i + 1].equals(str(o, kv[i]))) {
					return false;
				}
			}
			return true;
		});
	}

	/** The record with these fields (made if missing), enabled and touched. */
	private JsonObject upsert(JsonArray array, String... kv) {
		JsonObject o = where(array, kv).findFirst().orElse(null);
		if (o == null) {
			o = new JsonObject();
			for (int i = 0; i < kv.length; i += 2) {
				o.addProperty(kv[i], kv[i + 1]);
			}
			return add(array, o);
		}
		o.addProperty("Disabled", false);
		touch(o);
		return o;
	}

	private JsonObject add(JsonArray array, JsonObject o) {
		if (!o.has("Id")) {
			o.addProperty("Id", mStore.newId());
		}
		o.addProperty("Disabled", false);
		touch(o);
		array.add(o);
		return o;
	}

	/** Disables the live record with these fields; false when there is none. */
	private boolean remove(JsonObject ev, String collection, String... kv) {
		JsonObject o = first(ev, collection, kv);
		if (o == null || bool(o, "Disabled")) {
			return false;
		}
		disable(o);
		return true;
	}

	private void disable(JsonObject o) {
		o.addProperty("Disabled", true);
		touch(o);
	}

	private void touch(JsonObject o) {
		o.addProperty("Updated", mStore.now());
	}

	private static Stream<JsonObject> live(JsonObject ev, String collection) {
		return objs(list(ev, collection)).stream().filter(o -> !bool(o, "Disabled"));
	}

	private static Stream<JsonObject> mine(JsonObject ev, String collection, String field, String id, String since) {
		return objs(list(ev, collection)).stream().filter(o -> id.equals(str(o, field)) && newer(o, since));
	}

	private static boolean newer(JsonObject o, String since) {
		return since == null || str(o, "Updated").compareTo(since) > 0;
	}

	private static JsonObject with(JsonObject o, String field, JsonElement value) {
		JsonObject view = pub(o);
		view.add(field, value);
		return view;
	}

	private static String name(JsonObject u) {
		return ((str(u, "FirstName") == null ? "" : str(u, "FirstName")) + " " + (str(u, "LastName") == null ? "" : str(u, "LastName"))).trim();
	}

	private static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.US);
	}

	private static List<JsonObject> objs(JsonArray array) {
		List<JsonObject> out = new ArrayList<>();
		if (array != null) {
			array.forEach(e -> out.add(e.getAsJsonObject()));
		}
		return out;
	}

	private static JsonArray arr(Stream<? extends JsonElement> s) {
		JsonArray out = new JsonArray();
		s.forEach(out::add);
		return out;
	}

	private static JsonArray one(JsonObject o) {
		JsonArray out = new JsonArray();
		out.add(o);
		return out;
	}

	private static Fail unknown(Req r) {
		return new Fail(404, "Unknown call " + r.method + " " + String.join("/", r.path));
	}
}
