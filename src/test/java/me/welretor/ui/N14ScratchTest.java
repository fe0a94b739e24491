package me.welretor.ui;

import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import java.util.Arrays;
import me.welretor.AppTestCase;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.ui.phone.PeopleMatchingFragmentActivity;

public class N14ScratchTest extends AppTestCase {
	@Test
	public void scratch() throws Exception {
		signIn("anna@example.com", "welcome1", "1");
		StateManager.setHasUserSelectedGroup(app(), true);
		StateManager.keepUserSelectedGroups(app(), Arrays.asList(3, 4));
		PeopleMatchingFragmentActivity host = Robolectric.buildActivity(PeopleMatchingFragmentActivity.class,
				PeopleMatchingFragmentActivity.createIntent(app(), false)).setup().get();
		ListView list = (ListView) host.findViewById(android.R.id.list);
		waitFor(() -> list.getChildCount() == 4);
		View button = host.findViewById(R.id.people_matching_continue_button);
		System.out.println("DBG " + button.getVisibility() + " " + button.isShown() + " " + button.getWidth() + "x" + button.getHeight() + " " + button.getGlobalVisibleRect(new android.graphics.Rect()) + " " + button.isLayoutRequested());
		for (int i = 0; i < 20; i++) settle();
		System.out.println("DBG " + button.getVisibility() + " " + button.isShown() + " " + button.getWidth() + "x" + button.getHeight() + " " + button.getGlobalVisibleRect(new android.graphics.Rect()) + " " + button.isLayoutRequested());
	}
}
