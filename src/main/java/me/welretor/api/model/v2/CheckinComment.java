/*
 * Comment model with text, author and tags. Comments are compared by id, so list operations such
 * as contains and remove match the same comment across copies.
 */
package me.welretor.api.model.v2;

import java.util.List;

import me.welretor.api.model.activityfeed.MetadataTag;

/**
 * A comment on a feed entry. Two comments are equal when they have the same id.
 */
public class CheckinComment extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String comments;
	private List<MetadataTag> metadataTags;
	private User user;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public List<MetadataTag> getMetadataTags() {
		return metadataTags;
	}

	public void setMetadataTags(List<MetadataTag> metadataTags) {
		this.metadataTags = metadataTags;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public boolean equals(Object o) {
		// A comment without an id equals nothing, not even itself. hashCode then gives 0, which
		// still agrees with equals.
		return o instanceof CheckinComment && getId() != null && getId().equals(((CheckinComment) o).getId());
	}

	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}
}
