package media;

public class MediaItem {
    private String name;
    private boolean folder;
    private String parentPath;
    /**
     * Duration and size are display text; for folders the adapter shows them unchanged in its two
     * status lines.
     */
    private String duration;
    private String size;

    public String getParentPath() {
        return this.parentPath;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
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

    public void setParentPath(String s) {
        this.parentPath = s;
    }

    /**
     * Unboxes its argument: passing null throws NullPointerException.
     */
    public void setFolder(Boolean b) {
        this.folder = b;
    }

    public void setName(String s) {
        this.name = s;
    }

    public void setDuration(String s) {
        this.duration = s;
    }

    public void setSize(String s) {
        this.size = s;
    }
}
