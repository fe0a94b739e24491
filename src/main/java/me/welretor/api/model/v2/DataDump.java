/*
 * Sync payload of changed event data, with one list for each kind of object. Besides the getters
 * it finds the latest change time across all lists. Every element type extends BaseModel, which
 * lets a single loop read all their updated times.
 */
package me.welretor.api.model.v2;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.BeaconMessage;
import me.welretor.api.model.Survey;
import me.welretor.api.model.SurveyQuestion;

/**
 * The event's data changed since the last sync. A list the server leaves out is null.
 */
public class DataDump extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<ListConfig> lists;
	private List<Filter> filters;
	private List<FilterGroup> filterGroups;
	private List<UserGroup> userGroups;
	private List<Survey> surveys;
	private List<SurveyQuestion> surveyQuestions;
	private List<Item> items;
	private List<ItemRelationship> itemRelationships;
	private List<ItemFile> itemFiles;
	private List<FileLink> files;
	private List<Poll> polls;
	private List<BeaconMessage> beaconMessages;
	private List<MapLevel> mapLevels;

	public List<ListConfig> getLists() {
		return lists;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public List<FilterGroup> getFilterGroups() {
		return filterGroups;
	}

	public List<UserGroup> getUserGroups() {
		return userGroups;
	}

	public List<Survey> getSurveys() {
		return surveys;
	}

	public List<SurveyQuestion> getSurveyQuestions() {
		return surveyQuestions;
	}

	public List<Item> getItems() {
		return items;
	}

	public List<ItemRelationship> getItemRelationships() {
		return itemRelationships;
	}

	public List<ItemFile> getItemFiles() {
		return itemFiles;
	}

	public List<FileLink> getFiles() {
		return files;
	}

	public List<Poll> getPolls() {
		return polls;
	}

	public List<BeaconMessage> getBeaconMessages() {
		return beaconMessages;
	}

	public List<MapLevel> getMapLevels() {
		return mapLevels;
	}

	/**
	 * The newest updated time of any object in the dump, or null if none has one.
	 */
	public Date getTimeForMostRecentlyModifiedObject() {
		Date newest = null;
		// The explicit type argument lets asList combine the thirteen list types as List<? extends
		// BaseModel>. A list added to the class must also be added here, or its times are ignored.
		for (List<? extends BaseModel> list : Arrays.<List<? extends BaseModel>>asList(lists, filters, filterGroups,
				userGroups, surveys, surveyQuestions, items, itemRelationships, itemFiles, files, polls, beaconMessages, mapLevels)) {
			if (list != null) {
				for (BaseModel model : list) {
					// Null lists and null times are skipped. after() is strict, so on a tie the
					// first of the newest Dates is kept. For example, items updated at 10:00 and
					// polls at 11:00 give 11:00.
					if (model.getUpdated() != null && (newest == null || model.getUpdated().after(newest))) {
						newest = model.getUpdated();
					}
				}
			}
		}
		return newest;
	}
}
