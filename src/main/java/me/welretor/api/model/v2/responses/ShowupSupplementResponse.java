/*
 * Read-only reply model: getShowUps returns the stored list reference itself, and that is null
 * unless something fills the field.
 */
package me.welretor.api.model.v2.responses;

import java.io.Serializable;
import java.util.List;

import me.welretor.api.model.v2.Showup;

/**
 * The supplement of an item's feed: who showed up at the item.
 */
public class ShowupSupplementResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Showup> showUps;

	public List<Showup> getShowUps() {
		return showUps;
	}
}
