/*
 * Lists the speakers for one topic, sectioned by last name, with each row's description showing
 * title and company. onCreateLoader feeds a CursorLoader over the topic's items, and the adapter
 * and the description hook read that cursor by fixed column positions.
 */
package me.welretor.ui.speaker;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import me.welretor.R;
import me.welretor.analytics.DDTracker;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.speaker.details.SpeakerViewModel;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang.StringUtils;

public class SpeakerListFragment extends BaseItemsListFragment {
    @Override
    protected CursorSectionAdapter createCursorAdapter() {
        // 29: last name column of the items projection, used for sections
        return new CustomCursorAdapter(getActivity(), null, R.layout.list_section_separator, 29);
    }

    @Override
	protected void setItemDescriptionView(TextView descriptionTextView, Cursor cursor) {
        // Columns 27 and 28 of the item projection are read as title and company; the description
        // line is hidden only when both are blank.
        String title = cursor.getString(27);
        String company = cursor.getString(28);
        if (StringUtils.isNotBlank(title) || StringUtils.isNotBlank(company)) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(SpeakerViewModel.createSpeakerTitleText(title, company));
        } else {
            descriptionTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> metadataMap = new HashMap<String, String>();
        metadataMap.put("type", "speaker");
        // Sends a view event, tagged with type speaker and the list id, each time the fragment
        // resumes.
        DDTracker.getInstance().trackViewWithValue("list", getListId(), metadataMap);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == ITEMS_LOADER_ID) {
            Uri itemsUri = ItemTable.buildGetByTopicUri(getListId());
            // Sorting by last name first keeps rows grouped under their section headers, and ties
            // fall back to name with a locale-aware collation. Other loader ids go to the base
            // class.
            return new CursorLoader(getActivity(), itemsUri,
                    UtilCursor.IItemsQuery.PROJECTION, null, null, "item_last_name ASC,name COLLATE LOCALIZED");
        } else {
            return super.onCreateLoader(id, args);
        }
    }
}
