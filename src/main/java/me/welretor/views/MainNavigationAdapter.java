/*
 * Plain SimpleAdapter with no changes: each HashMap is one row, and the from keys and to view ids
 * passed in decide which value binds to which view.
 */
package me.welretor.views;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter of the action bar's drop-down navigation: one row per map, its "TITLE" bound to text1.
 */
public class MainNavigationAdapter extends SimpleAdapter {

	public MainNavigationAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
