/*
 * Four list orderings; Gson reads and writes each as the string given in its SerializedName.
 */
package me.welretor.api.model.v2;

import com.google.gson.annotations.SerializedName;

/**
 * How the entries of a list are ordered; stored and sent as its ordinal.
 */
public enum ListSortOrder {
	@SerializedName("0") ALPHABETICAL,
	@SerializedName("1") LAST_NAME,
	@SerializedName("2") DISPLAY_ORDER,
	@SerializedName("3") START_DATE
}
