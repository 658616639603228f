/*
 * Tests the AppUtils file helpers and the zip, trim and encoding helpers next to them. All files
 * live under the storage root that setUp derives from the Robolectric application with storage
 * mode 0. write() stores raw bytes in a chosen charset, so the reading code sees exactly those
 * bytes.
 */
package app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
  private File root;

  @Before
  public void setUp() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    AppUtils.appContext = RuntimeEnvironment.getApplication();
    AppUtils.storagePathMode = 0;
    root = new File(AppUtils.getAppStoragePath());
  }

  private static File write(File file, String text, String charset) throws Exception {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes(charset));
    }
    return file;
  }

  @Test
  public void writtenTextReadsBackWithoutBlankLines() {
    // The leading slash is optional, so /list/a.txt and list/a.txt name the same file. Appending
    // adds lines, readLines drops empty lines, and a missing file gives null.
    assertTrue(AppUtils.writeTextFile("/list/a.txt", "one\n\ntwo\n", false));
    assertTrue(AppUtils.writeTextFile("list/a.txt", "\nthree\n", true));
    assertArrayEquals(new String[] {"one", "two", "three"}, AppUtils.readLines("/list/a.txt"));
    assertNull(AppUtils.readLines("list/missing.txt"));
  }

  @Test
  public void exportFileListLeavesOutTheLastLists() throws Exception {
    // The two tmpLastList files are left out of the listing written to tmp/forLv.txt. The ordinary
    // file and the subfolder are kept, and a folder that does not exist returns false.
    for (String name : new String[] {"tmpLastList_play.txt", "tmpLastList_sleep.txt", "x.txt"}) {
      write(new File(root, "playListAudio/" + name), "a", "UTF-8");
    }
    new File(root, "playListAudio/sub").mkdirs();
    assertTrue(AppUtils.exportFileList("/playListAudio/"));
    assertEquals(new HashSet<>(Arrays.asList("x.txt", "sub")),
        new HashSet<>(Arrays.asList(AppUtils.readLines("tmp/forLv.txt"))));
    assertFalse(AppUtils.exportFileList("nothing"));
  }

  @Test
  public void trimEdgeCases() {
    // Repeated copies of the trim string are removed. For an input of only slashes, trimStart
    // keeps one / while trimEnd returns empty. A null trim string strips whitespace, an empty one
    // changes nothing, and null input gives null.
    assertEquals("a/b", AppUtils.trimStart("//a/b", "/"));
    assertEquals("/", AppUtils.trimStart("///", "/"));
    assertEquals("x ", AppUtils.trimStart("  x ", null));
    assertEquals("/a/b", AppUtils.trimEnd("/a/b//", "/"));
    assertEquals("", AppUtils.trimEnd("///", "/"));
    assertEquals(" x", AppUtils.trimEnd(" x  ", null));
    assertEquals("//", AppUtils.trimEnd("//", ""));
    assertNull(AppUtils.trimStart(null, "/"));
    assertEquals("", AppUtils.trimEnd("", "/"));
  }

  @Test
  public void zippedFoldersAreRestoredAndEscapingEntriesSkipped() throws Exception {
    File backup = new File(root, "backup");
    write(new File(backup, "music/a.txt"), "song", "UTF-8");
    write(new File(backup, "memo/deep/b.txt"), "memo", "UTF-8");
    write(new File(backup, "music/memo/c.txt"), "both", "UTF-8"); // matches both keys
    write(new File(backup, "evil.txt"), "evil", "UTF-8");
    Uri zip = Uri.parse("content://documents/out.zip");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    shadowOf(AppUtils.appContext.getContentResolver()).registerOutputStream(zip, bytes);
    // Zips music, memo, a path that climbs out through .. and a missing folder. As the remap keys
    // below show, entries are named by their path under the backup prefix.
    ZipUtils.zipFiles(AppUtils.appContext, backup.getPath() + "/",
        Arrays.asList(new File(backup, "music"), new File(backup, "memo"),
            new File(backup, "music/../evil.txt"), new File(backup, "gone")),
        zip);
    shadowOf(AppUtils.appContext.getContentResolver())
        .registerInputStream(zip, new ByteArrayInputStream(bytes.toByteArray()));

    File target = new File(root, "restore");
    // Each key maps a leading archive folder to a target folder. music/memo/c.txt matches both
    // keys and is written under both. evil.txt matches neither and is not extracted.
    Map<String, String> map = new HashMap<>();
    map.put("music", target + "/music");
    map.put("memo", target + "/memo");
    ZipUtils.extractZipRemapped(AppUtils.appContext, zip, map);
    assertEquals("song", new String(Files.readAllBytes(new File(target, "music/a.txt").toPath())));
    assertEquals("memo", new String(Files.readAllBytes(new File(target, "memo/deep/b.txt").toPath())));
    assertEquals("both", new String(Files.readAllBytes(new File(target, "music/memo/c.txt").toPath())));
    assertEquals("both", new String(Files.readAllBytes(new File(target, "memo/c.txt").toPath())));
    assertFalse(new File(target, "evil.txt").exists());
  }

  @Test
  public void detectsShiftJisAndUtf8() throws Exception {
    // The same text is written once in each encoding. readLines on the Shift_JIS copy must decode
    // it back to the original first line.
    String text = "日本語のテキストファイルです。文字コードを自動で判定します。\n".repeat(20);
    File sjis = write(new File(root, "sjis.txt"), text, "Shift_JIS");
    File utf8 = write(new File(root, "utf8.txt"), text, "UTF-8");
    assertEquals("SHIFT_JIS", new FileEncodingDetector(sjis.getPath()).detectEncoding());
    assertEquals("UTF-8", new FileEncodingDetector(utf8.getPath()).detectEncoding());
    assertEquals(text.trim().split("\n")[0], AppUtils.readLines("sjis.txt")[0]);
  }
}
