/*
 * Holds three strings fixed at construction; there are no setters, so a row's text changes only by
 * building a new SongItem.
 */
package app.media;

/**
 * One row of a FolderListAdapter: a name and two status lines.
 */
public class SongItem {
	private String name;
	private String status;
	private String status2;

	public SongItem(String name, String status, String status2) {
		this.name = name;
		this.status = status;
		this.status2 = status2;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus2() {
		return status2;
	}
}
