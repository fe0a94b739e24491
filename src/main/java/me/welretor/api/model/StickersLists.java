package me.welretor.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * The badges of one user.
 */
public class StickersLists implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Sticker> stickers;

	public List<Sticker> getStickers() {
		return stickers;
	}
}
