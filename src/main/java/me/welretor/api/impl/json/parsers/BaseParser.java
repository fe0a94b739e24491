/*
 * Shared Gson instances that all parsers use, one for each payload version.
 */
package me.welretor.api.impl.json.parsers;

import com.google.gson.Gson;

import me.welretor.image.Utils;

/**
 * The Gson instances parsers read replies with: gson for v1 payloads, gsonV2 for v2 payloads.
 */
public abstract class BaseParser {
	/**
	 * Both are static, so one instance per version serves every subclass, and Gson instances can
	 * be shared across threads.
	 */
	protected static final Gson gson = Utils.createGsonParser();
	protected static final Gson gsonV2 = Utils.createV2GsonParser();
}
