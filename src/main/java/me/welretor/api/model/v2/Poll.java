/*
 * Holds a poll, its options and its answers, and turns it into content provider operations for the
 * poll table. getContentProviderOperation returns a list with exactly one operation: a delete by
 * id when the poll is disabled, otherwise an insert of all fields. Dates are written as epoch
 * milliseconds, with null as 0, and the option lists as JSON from the v2 Gson parser.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.PollOption;
import me.welretor.db.tables.PollTable;
import me.welretor.image.Utils;

/**
 * A poll, global or about one item, with its options and the answers so far.
 */
public class Poll extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String itemId;
	private String name;
	private Date startDate;
	private Date endDate;
	private int points;
	private List<PollOption> options;
	private PollResponses responses;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public List<PollOption> getOptions() {
		return options;
	}

	public void setOptions(List<PollOption> options) {
		this.options = options;
	}

	public PollResponses getResponses() {
		return responses;
	}

	public void setResponses(PollResponses responses) {
		this.responses = responses;
	}

	/**
	 * Stores the poll in the poll table, or removes it when it was disabled. Options and answer
	 * counts are kept as JSON that PollViewModelList reads back.
	 */
	public ArrayList<ContentProviderOperation> getContentProviderOperation() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Disabled polls are removed instead of stored, and none of the fields below are read.
		if (isDisabled()) {
			ops.add(ContentProviderOperation.newDelete(PollTable.buildPollForId(getId())).build());
			return ops;
		}
		// The v2 parser writes both JSON columns, poll_options and poll_response_options.
		Gson gson = Utils.createV2GsonParser();
		// Nulls are guarded field by field: no options gives a null column, and no responses gives
		// null response options and a count of 0.
		ops.add(ContentProviderOperation.newInsert(PollTable.CONTENT_URI)
				.withValue("poll_id", getId())
				.withValue("item_id", itemId)
				.withValue("poll_name", name)
				.withValue("poll_start_date", startDate == null ? 0 : startDate.getTime())
				.withValue("poll_end_date", endDate == null ? 0 : endDate.getTime())
				.withValue("poll_options", options == null ? null : gson.toJson(options))
				.withValue("poll_response_options", responses == null || responses.getOptions() == null ? null : gson.toJson(responses.getOptions()))
				.withValue("poll_points", points)
				.withValue("poll_response_count", responses == null ? 0 : responses.getCount())
				.build());
		// The list always holds exactly one operation on this path.
		return ops;
	}
}
