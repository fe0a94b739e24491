/*
 * Opens a speaker topic by its route and collects the visible texts of each list row in order:
 * section separators, item names and descriptions. It expects speakers grouped under last-name
 * initials and sorted by last name.
 */
package me.welretor.ui.speaker;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;

public class SpeakerListFragmentTest extends AppTestCase {

	@Test
	public void speakersAreSortedByLastNameInSections() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		ItemsWithDescriptionFragmentActivity activity = Robolectric.buildActivity(ItemsWithDescriptionFragmentActivity.class,
				RouteHelper.getIntentFromRoute("dd://topic/12", app(), null)).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Waits for at least three rows, then reads only the children laid out at that moment.
		waitFor(() -> list.getChildCount() >= 3);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : new int[] { R.id.list_section_separator_text, R.id.generic_list_item_text, R.id.generic_list_item_description }) {
				TextView text = (TextView) row.findViewById(id);
				// Hidden texts are skipped, so a row whose separator is not shown adds only its
				// name and description.
				if (text != null && text.isShown()) {
					rows.add(text.getText().toString());
				}
			}
		}
		assertEquals("[B, Tom Becker, Principal Engineer, Blue Owl Software, L, Maria Lopez, Engineering Lead, Skyline Labs, "
				+ "N, Priya Nair, Design Director, Pixelworks]", rows.toString());
	}
}
