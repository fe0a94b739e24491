/*
 * Only builds the operations; nothing is applied here, and the caller receives the list from call.
 * call walks the section once in order. addInserts picks the insert rows by element class,
 * getTableUri picks the table for deletes and the generic insert, and getContentValues serves the
 * classes that have no special case. Filter elements need the group map from the two-argument
 * constructor.
 */
package me.welretor.cache;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.welretor.api.model.BeaconMessage;
import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.FileLink;
import me.welretor.api.model.v2.Filter;
import me.welretor.api.model.v2.FilterGroup;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemFile;
import me.welretor.api.model.v2.ItemRelationship;
import me.welretor.api.model.v2.ListConfig;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterReferencesTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.provider.DDProvider;

/**
 * Turns one DataDump section into provider operations: an insert (replacing the stored row) for
 * each live element and a delete by id for each disabled one. The element class picks the table.
 */
public class BatchCallable implements Callable<ArrayList<ContentProviderOperation>> {

	/**
	 * Every element must extend BaseModel, because call casts each one and throws
	 * ClassCastException otherwise.
	 */
	private final List<?> mSection;
	/**
	 * Read only for Filter elements. The one-argument constructor leaves it null, and a filter in
	 * that section then throws NullPointerException at the map lookup.
	 */
	private final Map<String, FilterGroup> mFilterGroups;

	public BatchCallable(List<?> section) {
		this(section, null);
	}

	/**
	 * The list and the map are kept by reference, not copied.
	 */
	public BatchCallable(List<?> filters, Map<String, FilterGroup> filterGroups) {
		mSection = filters;
		mFilterGroups = filterGroups;
	}

	@Override
	public ArrayList<ContentProviderOperation> call() {
		// The operations follow element order, so a later element's operations come after an
		// earlier one's in the batch.
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (Object element : mSection) {
			BaseModel model = (BaseModel) element;
			// A disabled element yields exactly one delete at the table URI plus its id: a
			// disabled Item "i7" deletes ItemTable.CONTENT_URI/i7. No separate delete is added for
			// filter or survey link rows.
			if (model.isDisabled()) {
				batch.add(ContentProviderOperation.newDelete(byId(getTableUri(model), model.getId())).build());
			} else {
				addInserts(batch, model);
			}
		}
		return batch;
	}

	private void addInserts(ArrayList<ContentProviderOperation> batch, BaseModel model) {
		if (model instanceof Item) {
			batch.add(insert(ItemTable.CONTENT_URI, ((Item) model).getContentValues(true)));
		} else if (model instanceof Poll) {
			// Polls and beacon messages build their own operations, which may be more than one row
			// each.
			batch.addAll(((Poll) model).getContentProviderOperation());
		} else if (model instanceof BeaconMessage) {
			batch.addAll(((BeaconMessage) model).getContentProviderOperation());
		} else if (model instanceof Filter) {
			Filter filter = (Filter) model;
			ContentValues values = filter.getContentValues();
			// When no group matches the filter's group id, the row is written without the
			// filter_group_name column.
			FilterGroup group = mFilterGroups.get(filter.getFilterGroupId());
			if (group != null) {
				values.put("filter_group_name", group.getName());
			}
			// Unlike the other inserts, this one goes to the filter's id URI rather than the bare
			// table URI.
			batch.add(insert(byId(FilterTable.CONTENT_URI, filter.getId()), values));
			// Each item id adds one reference row. Filter "f" in list "L" with items a and b
			// inserts (a, f, L) and (b, f, L). Null item ids add none.
			if (filter.getItemIds() != null) {
				for (String itemId : filter.getItemIds()) {
					batch.add(insert(FilterReferencesTable.CONTENT_URI,
							DDProvider.getContentValuesForFilterReference(itemId, filter.getId(), filter.getListId())));
				}
			}
		} else if (model instanceof Survey) {
			Survey survey = (Survey) model;
			batch.add(insert(SurveyTable.CONTENT_URI, survey.getContentValues()));
			// A survey with no items is global: its link has no item id.
			batch.add(ContentProviderOperation.newDelete(SurveyTable.buildGlobalReferenceUri(survey.getId())).build());
			// The global link is deleted and, if still needed, inserted again. Null or empty item
			// ids leave exactly one link with a null item id, while items i1 and i2 leave no
			// global link and two item links.
			List<String> itemIds = survey.getItemIds();
			if (itemIds == null || itemIds.isEmpty()) {
				batch.add(insert(SurveyTable.REFERENCE_URI, DDProvider.getContentValuesForSurveyReference(survey.getId(), null, false, false)));
			} else {
				for (String itemId : itemIds) {
					batch.add(insert(SurveyTable.REFERENCE_URI, DDProvider.getContentValuesForSurveyReference(survey.getId(), itemId, false, false)));
				}
			}
		} else {
			// Generic path for ListConfig, UserGroup, SurveyQuestion, ItemRelationship, ItemFile
			// and anything else handled as a FileLink.
			batch.add(insert(getTableUri(model), getContentValues(model)));
		}
	}

	/**
	 * Any class not listed here is cast to FileLink, and a model of another class throws
	 * ClassCastException.
	 */
	private static ContentValues getContentValues(BaseModel model) {
		if (model instanceof ListConfig) {
			return ((ListConfig) model).getContentValues();
		} else if (model instanceof UserGroup) {
			return ((UserGroup) model).getContentValues();
		} else if (model instanceof SurveyQuestion) {
			return ((SurveyQuestion) model).getContentValues();
		} else if (model instanceof ItemRelationship) {
			return ((ItemRelationship) model).getContentValues();
		} else if (model instanceof ItemFile) {
			return ((ItemFile) model).getContentValues();
		}
		return ((FileLink) model).getContentValues();
	}

	/**
	 * Shared by the delete and the generic insert, so both always target the same table for a
	 * class. Classes not listed fall back to FileTable.CONTENT_URI.
	 */
	private static Uri getTableUri(BaseModel model) {
		if (model instanceof Item) {
			return ItemTable.CONTENT_URI;
		} else if (model instanceof ListConfig) {
			return ListTable.CONTENT_URI;
		} else if (model instanceof Filter) {
			return FilterTable.CONTENT_URI;
		} else if (model instanceof UserGroup) {
			return GroupTable.CONTENT_URI;
		} else if (model instanceof Survey) {
			return SurveyTable.CONTENT_URI;
		} else if (model instanceof SurveyQuestion) {
			return SurveyQuestionsTable.CONTENT_URI;
		} else if (model instanceof ItemRelationship) {
			return ItemRelationshipTable.CONTENT_URI;
		} else if (model instanceof ItemFile) {
			return ItemFileTable.CONTENT_URI;
		} else if (model instanceof Poll) {
			return PollTable.CONTENT_URI;
		} else if (model instanceof BeaconMessage) {
			return BeaconMessagesTable.CONTENT_URI;
		}
		return FileTable.CONTENT_URI;
	}

	/**
	 * Appends the id as the last path segment; appendPath encodes it, so table URI T and id "f3"
	 * give "T/f3".
	 */
	private static Uri byId(Uri tableUri, String id) {
		return tableUri.buildUpon().appendPath(id).build();
	}

	private static ContentProviderOperation insert(Uri uri, ContentValues values) {
		return ContentProviderOperation.newInsert(uri).withValues(values).build();
	}
}
