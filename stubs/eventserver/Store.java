// Stand-in for the event's server: its state in memory, loaded from seed.json at start.
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter READ = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][.SS][.S][XXX][XX][X]");
	private static final Pattern RELATIVE = Pattern.compile("D([+-]\\d+)T(\\d\\d):(\\d\\d)");

	final JsonArray mGlobalUsers;
	final Map<String, JsonObject> mEvents = new LinkedHashMap<>();
	final Map<String, byte[]> mImages = new HashMap<>();
	final JsonArray mMetrics = new JsonArray();
	/** Tokens handed out by the social sign-in page: token to {Partner, EmailAddress}. */
	final Map<String, JsonObject> mSocialTokens = new HashMap<>();
	private long mLastTime;
	private int mNextId = 1000;

	Store(InputStream seed) {
		JsonObject root = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
		String loaded = now();
		mGlobalUsers = root.getAsJsonArray("GlobalUsers");
		for (JsonElement g : mGlobalUsers) {
			g.getAsJsonObject().addProperty("_Token", newToken());
		}
		for (JsonElement e : root.getAsJsonArray("Events")) {
			JsonObject event = e.getAsJsonObject();
			ZoneId zone = ZoneId.of(str(event.getAsJsonObject("Admin"), "TimeZone"));
			resolveDates(event, zone);
			for (Map.Entry<String, JsonElement> section : event.entrySet()) {
				if (section.getValue().isJsonArray()) {
					for (JsonElement o : section.getValue().getAsJsonArray()) {
						if (!o.getAsJsonObject().has("Updated")) {
							o.getAsJsonObject().addProperty("Updated", loaded);
						}
					}
				}
			}
			for (JsonElement u : list(event, "Users")) {
				u.getAsJsonObject().addProperty("_Token", newToken());
			}
			mEvents.put(str(event.getAsJsonObject("Admin"), "Id"), event);
		}
	}

	/** Seed dates are written "D+1T09:30": that day counted from today, at that time in the event's zone. */
	private static void resolveDates(JsonElement e, ZoneId zone) {
		if (e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) {
				resolveDates(c, zone);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
				JsonElement v = m.getValue();
				Matcher matcher = v.isJsonPrimitive() ? RELATIVE.matcher(v.getAsString()) : null;
				if (matcher != null && matcher.matches()) {
					LocalDate day = LocalDate.now(zone).plusDays(Integer.parseInt(matcher.group(1)));
					Instant at = day.atTime(Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3))).atZone(zone).toInstant();
					m.setValue(new JsonPrimitive(ISO.format(at)));
				} else {
					resolveDates(v, zone);
				}
			}
		}
	}

	/** The current time as the wire writes it; each call is later than the one before. */
	String now() {
		mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
		return at(mLastTime);
	}

	static String at(long ms) {
		return ISO.format(Instant.ofEpochMilli(ms));
	}

	/** A time sent by the client, in the form of now() (so that strings compare as times); null if absent or unreadable. */
	static String time(String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			TemporalAccessor t = READ.parseBest(text, OffsetDateTime::from, LocalDateTime::from);
			Instant i = t instanceof OffsetDateTime ? ((OffsetDateTime) t).toInstant() : ((LocalDateTime) t).toInstant(ZoneOffset.UTC);
			return ISO.format(i);
		} catch (RuntimeException e) {
			return null;
		}
	}

	String newId() {
		return String.valueOf(++mNextId);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static JsonArray list(JsonObject event, String name) {
		if (!event.has(name)) {
			event.add(name, new JsonArray());
		}
		return event.getAsJsonArray(name);
	}

	static JsonObject find(JsonArray array, String field, String value) {
		for (JsonElement e : array) {
			if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o == null ? null : o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static boolean bool(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	JsonObject eventUser(String id) {
		for (JsonObject event : mEvents.values()) {
			JsonObject u = find(list(event, "Users"), "Id", id);
			if (u != null) {
				return u;
			}
		}
		return null;
	}

	JsonObject eventOf(JsonObject user) {
		for (JsonObject event : mEvents.values()) {
			if (list(event, "Users").contains(user)) {
				return event;
			}
		}
		return null;
	}

	/** A copy without the server's own fields (those named "_..."). */
	static JsonObject pub(JsonObject o) {
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> m : o.entrySet()) {
			if (!m.getKey().startsWith("_")) {
				copy.add(m.getKey(), m.getValue().deepCopy());
			}
		}
		return copy;
	}
}
