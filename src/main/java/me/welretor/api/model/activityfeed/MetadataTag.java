/*
 * Span of text tagged as a mention or hashtag, compared by value. Equality covers all four fields,
 * with null-safe checks on the two strings.
 */
package me.welretor.api.model.activityfeed;

import java.io.Serializable;

/**
 * A mention ("Mention", value = user id) or hashtag ("Hashtag", value without '#') inside a text,
 * at startIndex for length characters.
 */
public class MetadataTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String value;
	private int startIndex;
	private int length;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MetadataTag)) {
			return false;
		}
		MetadataTag tag = (MetadataTag) o;
		return startIndex == tag.startIndex && length == tag.length
				&& (type == null ? tag.type == null : type.equals(tag.type))
				&& (value == null ? tag.value == null : value.equals(tag.value));
	}

	@Override
	public int hashCode() {
		// Hashes only the span, which equal tags always share, so it agrees with equals; tags on
		// the same span collide. For example, start 4 and length 6 give 31*4+6 = 130.
		return 31 * startIndex + length;
	}
}
