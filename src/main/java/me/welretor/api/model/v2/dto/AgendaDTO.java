/*
 * Bundles what a details screen needs for one item: the item, its files, linked items as ItemLink,
 * a has-polls flag and a query status. The one-argument constructor carries only a status and
 * keeps the empty lists. The four-argument one always sets status 1 and stores the given lists as
 * they are, so a null list passed in comes back as null.
 */
package me.welretor.api.model.v2.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.ItemFile;

/**
 * What the session details screen shows of one agenda item. The query status is 1 when loaded,
 * 2 when loading failed and 3 when the item is not (yet) stored.
 */
public class AgendaDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int queryStatus;
	private Item item;
	private List<ItemFile> itemFiles = new ArrayList<ItemFile>();
	private List<ItemLink> speakers = new ArrayList<ItemLink>();
	private boolean hasPolls;

	public AgendaDTO(int queryStatus) {
		this.queryStatus = queryStatus;
	}

	public AgendaDTO(Item item, List<ItemFile> itemFiles, List<ItemLink> speakers, boolean hasPolls) {
		// The delegated call sets queryStatus to 1 and runs the field initializers; the lines
		// below then replace those empty lists with the arguments.
		this(1);
		this.item = item;
		this.itemFiles = itemFiles;
		this.speakers = speakers;
		this.hasPolls = hasPolls;
	}

	public int getQueryStatus() {
		return queryStatus;
	}

	public Item getItem() {
		return item;
	}

	public List<ItemFile> getItemFiles() {
		return itemFiles;
	}

	public List<ItemLink> getSpeakers() {
		return speakers;
	}

	public boolean hasPolls() {
		return hasPolls;
	}

	/**
	 * Another item linked to this one, such as a speaker of the session.
	 */
	public static class ItemLink implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private String imageUrl;

		/**
		 * Holds only the id, name and image URL of the linked item, with no reference to a full
		 * Item.
		 */
		public ItemLink(String id, String name, String imageUrl) {
			this.id = id;
			this.name = name;
			this.imageUrl = imageUrl;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
