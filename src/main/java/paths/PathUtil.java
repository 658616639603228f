/*
 * String-only path helpers built on the last '/'. They never touch the file system, and a null
 * path gives null.
 */
package paths;

/**
 * Path helpers shared by the file picker, the media queries and the no-media registry.
 */
public class PathUtil {

    /** The parent folder with its trailing "/": "/music/song.mp3" gives "/music/"; null when there is none. */
    public static String getFolderPath(String path) {
        if (path == null) return null;
        int slash = path.lastIndexOf('/');
        // A bare name such as "song.mp3" has no folder.
        if (slash < 0) return null;
        return path.substring(0, slash + 1);
    }

    /** The parent folder without the trailing "/": "/music/song.mp3" gives "/music". */
    public static String normalizePath(String path) {
        String folder = getFolderPath(path);
        if (folder == null) return null;
        // Drops the slash getFolderPath kept, so a file at the root such as "/song.mp3" gives "".
        return folder.substring(0, folder.length() - 1);
    }

    /** The last path component with its extension: "/music/song.mp3" gives "song.mp3". */
    public static String getFileName(String path) {
        if (path == null) return null;
        // With no '/', lastIndexOf gives -1, so the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name without folder and extension: "/music/song.mp3" gives "song". */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        if (name == null) return null;
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.b.mp3" gives "a.b", and a name with no dot stays whole.
        return dot < 0 ? name : name.substring(0, dot);
    }
}
