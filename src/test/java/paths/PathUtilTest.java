/*
 * Checks PathUtil on a sample path: the folder keeps its trailing slash and is null for a bare
 * name, normalizePath drops the file and the slash, and base names lose only the file's extension.
 */
package paths;

import static org.junit.Assert.*;

import org.junit.Test;

public class PathUtilTest {
    @Test
    public void splitsPathIntoFolderNameAndBase() {
        assertEquals("/music/", PathUtil.getFolderPath("/music/song.mp3"));
        assertNull(PathUtil.getFolderPath("song.mp3"));
        assertEquals("/music", PathUtil.normalizePath("/music/song.mp3"));
        assertEquals("song.mp3", PathUtil.getFileName("/music/song.mp3"));
        assertEquals("song", PathUtil.getBaseName("/music/song.mp3"));
        assertEquals("README", PathUtil.getBaseName("/a.b/README"));
    }
}
