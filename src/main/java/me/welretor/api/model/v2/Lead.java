/*
 * Models a captured lead and its sync state, from creation on the device to a ContentValues row.
 * createScannedLead builds a lead with a random UUID temp id and the current time, leaving the
 * server id unset and both sync flags false. The setters then record syncing progress, the retry
 * count and the stamp of the next attempt. getContentValuesForLead writes each field to its own
 * column and also the whole object as JSON in lead_json.
 */
package me.welretor.api.model.v2;

import android.content.ContentValues;

import java.util.Date;
import java.util.UUID;

import me.welretor.api.model.LeadUser;
import me.welretor.image.Utils;

/**
 * A contact an exhibitor captured. A lead made on the device has a temp id until the server has it.
 */
public class Lead extends BaseModel {
	private static final long serialVersionUID = 1L;

	private LeadUser leadUser;
	private String capturerId;
	private String notes;
	private Date created;
	private String tempId;
	private boolean synced;
	private boolean syncing;
	private int numberOFRetries;
	private long tryNextStamp;

	public LeadUser getLeadUser() {
		return leadUser;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public int getNumberOFRetries() {
		return numberOFRetries;
	}

	public void setNumberOFRetries(int numberOFRetries) {
		this.numberOFRetries = numberOFRetries;
	}

	public long getTryNextStamp() {
		return tryNextStamp;
	}

	public void setTryNextStamp(long tryNextStamp) {
		this.tryNextStamp = tryNextStamp;
	}

	/**
	 * A lead captured on the device (a scanned badge): it gets a new temp id and is not synced yet.
	 */
	public static Lead createScannedLead(String leadUserId, String capturerId) {
		Lead lead = new Lead();
		lead.leadUser = new LeadUser();
		lead.leadUser.setId(leadUserId);
		lead.capturerId = capturerId;
		lead.created = new Date();
		// A random UUID tells locally created leads apart before the server assigns getId().
		lead.tempId = UUID.randomUUID().toString();
		return lead;
	}

	public static ContentValues getContentValuesForLead(Lead lead) {
		ContentValues cv = new ContentValues();
		cv.put("lead_id", lead.getId());
		cv.put("lead_temp_id", lead.tempId);
		// A lead without a lead user stores null instead of throwing.
		cv.put("lead_user_id", lead.leadUser == null ? null : lead.leadUser.getId());
		cv.put("lead_capturer_id", lead.capturerId);
		cv.put("lead_synced", lead.synced ? 1 : 0);
		cv.put("lead_syncing", lead.syncing ? 1 : 0);
		cv.put("lead_notes", lead.notes);
		// A null created date is stored as 0.
		cv.put("lead_created", lead.created == null ? 0 : lead.created.getTime());
		cv.put("lead_retries", lead.numberOFRetries);
		cv.put("lead_try_next_stamp", lead.tryNextStamp);
		// Serializes the whole lead through the Utils Gson parser into one JSON string kept beside
		// the separate columns.
		cv.put("lead_json", Utils.createGsonParser().toJson(lead));
		return cv;
	}
}
