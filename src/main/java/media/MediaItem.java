/*
 * Mutable holder for one picker entry: a name appended directly to parentPath to form the file
 * path, a folder flag, and duration and size texts that FileListAdapter shows only on folder rows.
 * setFolder unboxes its argument, so passing null throws NullPointerException.
 */
package media;

public class MediaItem {
    private String name;
    private boolean folder;
    private String parentPath;
    private String duration;
    private String size;

    public String getParentPath() {
        return this.parentPath;
    }

    public Boolean isFolder() {
        return this.folder;
    }

    public String getName() {
        return this.name;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getSize() {
        return this.size;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setFolder(Boolean folder) {
        this.folder = folder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
