/*
 * Holds poll answer totals: an overall count, a per-option list of id and count, and the users who
 * answered recently. Poll writes the count and the option list into its row. PollResponseOption is
 * read-only, and recentUsers has no setter.
 */
package me.welretor.api.model.v2;

import java.io.Serializable;
import java.util.List;

/**
 * The answers to a poll: how many in all, how many per option, and who answered last.
 */
public class PollResponses implements Serializable {
	private static final long serialVersionUID = 1L;

	private int count;
	private List<PollResponseOption> options;
	private List<User> recentUsers;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<PollResponseOption> getOptions() {
		return options;
	}

	public void setOptions(List<PollResponseOption> options) {
		this.options = options;
	}

	public List<User> getRecentUsers() {
		return recentUsers;
	}

	public static class PollResponseOption implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;
		private int count;

		public String getId() {
			return id;
		}

		public int getCount() {
			return count;
		}
	}
}
