/*
 * Five list kinds; Gson maps each to the string "0" to "4" named in its annotation.
 */
package me.welretor.api.model.v2;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of a list; stored and sent as its ordinal.
 */
public enum ListType {
	@SerializedName("0") TOPIC,
	@SerializedName("1") AGENDA,
	@SerializedName("2") SPEAKER,
	@SerializedName("3") EXHIBITOR,
	@SerializedName("4") FILES
}
