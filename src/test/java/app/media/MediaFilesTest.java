/*
 * Exercises the memo, no-media list, play-history and timer helpers against real files under the
 * app storage path and the default preferences. setUp points AppUtils at the Robolectric
 * application with storage mode 0 and a mounted external state. Every helper then resolves
 * relative paths under the same root that touch() and history() build on.
 */
package app.media;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import paths.PathUtil;

@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {
	private Context context;
	private SharedPreferences prefs;
	private String root;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		context = RuntimeEnvironment.getApplication();
		AppUtils.appContext = context;
		AppUtils.storagePathMode = 0;
		root = AppUtils.getAppStoragePath();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Creates an empty file, and any missing folders, under the storage root. It returns the full
	 * path string, which is the form passed to the no-media helpers.
	 */
	private String touch(String relative) throws Exception {
		File file = new File(root + relative);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file.getPath();
	}

	private File history() {
		return new File(AppUtils.getInternalFilesPath() + "data/playHistory.txt");
	}

	@Test
	public void savedMemoWritesMemoAndTmpLines() {
		// The newline in the memo text is stored as a space, because each memo is one line of
		// fields separated by |@|. The file name combines the song's base name with 120. A path
		// with no extension is rejected with false.
		assertTrue(MemoFiles.saveMemoWord("/music/song.mp3", 120, 83456, 500, "a\nb", "t", "c", 1, false, true, "dt"));
		String[] memo = AppUtils.readLines("memoAudio/song_120_memoWithPlayer1.txt");
		assertEquals(1, memo.length);
		assertTrue(memo[0], memo[0].startsWith("83456 |@| 500 |@| 0 |@| a b |@| t |@| c |@| "));
		assertTrue(memo[0], memo[0].endsWith(" |@| dt"));
		String tmp = AppUtils.readLines("tmp/diffAudio_song_120_memoWithPlayer1.txt")[0];
		assertTrue(tmp, tmp.startsWith("song_120_memoWithPlayer1_83_84 |@| c |@| c |@| a b |@| new |@| 0 |@| "));
		assertFalse(MemoFiles.saveMemoWord("/music/song", 120, 0, 1, "", "", "", 1, false, true, ""));
	}

	@Test
	public void noMediaRegistryMatchesPathAndSpeed() {
		// An entry matches only on both the path and the number: the same path with 100, or
		// another path with 120, is not listed.
		assertFalse(MemoFiles.isNoMediaListed("/music/song.mp3", 120));
		assertTrue(MemoFiles.addNoMediaEntry("/music/song.mp3", 120));
		assertTrue(MemoFiles.isNoMediaListed("/music/song.mp3", 120));
		assertFalse(MemoFiles.isNoMediaListed("/music/song.mp3", 100));
		assertFalse(MemoFiles.isNoMediaListed("/music/other.mp3", 120));
	}

	@Test
	public void removeStaleTmpDeletesOnlyListedFilesOfTheKind() {
		// The first call finds nothing to delete and returns false. After the writes, only
		// song_120's memo file is removed. The memoWord file survives although its name is in the
		// set, and other_100 survives because it is not listed.
		HashSet<String> stale = new HashSet<>(Arrays.asList("song_120_memoWithPlayer1.txt", "song_120_memoWordWithPlayer1.txt"));
		assertFalse(MemoFiles.removeStaleTmp(true, false, stale));
		MemoFiles.writeTmpMemo("song_120", 0, -1, "c", "c", "", "new", 1, false, 0, true, "");
		MemoFiles.writeTmpMemo("song_120", 0, -1, "c", "c", "", "new", 1, true, 0, true, "");
		MemoFiles.writeTmpMemo("other_100", 0, -1, "c", "c", "", "new", 1, false, 0, true, "");
		assertTrue(MemoFiles.removeStaleTmp(true, false, stale));
		assertEquals(new HashSet<>(Arrays.asList("diffAudio_song_120_memoWordWithPlayer1.txt", "diffAudio_other_100_memoWithPlayer1.txt")),
				new HashSet<>(Arrays.asList(new File(root + "tmp").list())));
	}

	@Test
	public void noMediaLoadersKeepExistingListedFiles() throws Exception {
		// a and b exist on disk but gone.mp3 does not. b's memo is saved with 9 rather than its
		// listed 5, and a b_5_other.txt file sits in memoAudio, yet listMemoFiles(true) must
		// report only a.
		String a = touch("dirA/a.mp3");
		String b = touch("dirB/b.mp3");
		MemoFiles.addNoMediaEntry(a, 3);
		MemoFiles.addNoMediaEntry(b, 5);
		MemoFiles.addNoMediaEntry(root + "dirA/gone.mp3", 7);
		MemoFiles.saveMemoWord(a, 3, 0, 1000, "", "", "", 0, false, true, "");
		MemoFiles.saveMemoWord(b, 9, 0, 1000, "", "", "", 0, false, true, "");
		touch("memoAudio/b_5_other.txt");

		assertEquals(Arrays.asList(a, b), NoMediaEntry.loadNoMediaPaths());
		// The included list keeps entries whose path is in the array and carries the stored number
		// in value. The excluded list takes normalized paths to drop and returns the existing
		// files that remain, which here is only a.
		List<NoMediaEntry> included = NoMediaEntry.loadIncludedEntries(new String[] {b});
		assertEquals(1, included.size());
		assertEquals(b, included.get(0).path);
		assertEquals(5, included.get(0).value);
		List<NoMediaEntry> kept = NoMediaEntry.loadExcludedEntries(new java.util.ArrayList<>(Arrays.asList(PathUtil.normalizePath(b))));
		assertEquals(1, kept.size());
		assertEquals(a, kept.get(0).path);
		assertEquals(Arrays.asList(a), NoMediaEntry.listMemoFiles(true));
	}

	@Test
	public void dayChangeAppendsTheOldDayToHistory() throws Exception {
		// A stored day far in the past forces a day change on the first update. The old counter 2
		// plus one increment gives 3, and the played time starts from 100 ms. After the change the
		// day becomes today, the counter resets to 0, and the lifetime total goes from 7 to 8.
		prefs.edit().putString("memoCountDay", "2000-01-01").putInt("memoCounter", 2).putInt("playMiliSecond", 100)
				.putLong("totalMakeMemoCounter", 7).commit();
		PlayHistory playHistory = new PlayHistory(context);
		playHistory.incrementMemoCount();
		playHistory.recordPlayTime(context);
		List<String> lines = Files.readAllLines(history().toPath());
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("2000-01-01 3 1\\d\\d+"));
		assertEquals(AppUtils.getDateString(), prefs.getString("memoCountDay", ""));
		assertEquals(0, prefs.getInt("memoCounter", -1));
		assertEquals(8L, prefs.getLong("totalMakeMemoCounter", 0));
	}

	@Test
	public void totalsAreRebuiltFromTheHistoryFile() throws Exception {
		history().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(history())) {
			// Blank and free-text lines add nothing. The 2000-01-02 line adds its count of 2 but
			// not its unreadable time. That gives 3+2+1 = 6 memos and 5100+900 = 6000 ms, and the
			// stored total is rewritten to 6.
			out.write("2000-01-01 3 5100\n\nbroken line here too\n2000-01-02 2 x\n2000-01-03 1 900\n".getBytes("UTF-8"));
		}
		PlayHistory playHistory = new PlayHistory(context);
		assertEquals(Long.valueOf(6), playHistory.getTotalMemoCount());
		assertEquals(Long.valueOf(6000), playHistory.getTotalPlayMs());
		assertEquals(6L, prefs.getLong("totalMakeMemoCounter", 0));
	}

	@Test
	public void timerCountsDownFromTheSetLength() {
		// With no length set the timer reads zero. iTimerAudio is in seconds: 600 s minus the
		// 124.5 s the start is moved back leaves 475.5 s, shown truncated as 00:07:55. An empty
		// length reads as zero again.
		assertEquals("00:00:00", TimerUtil.getRemainingTime(context));
		prefs.edit().putString("iTimerAudio", "600").commit();
		TimerUtil.startTimer(context);
		long start = prefs.getLong("timerStartMilliSecond", 0);
		assertTrue(Math.abs(System.currentTimeMillis() - start) < 1000);
		prefs.edit().putLong("timerStartMilliSecond", start - 124500).commit();
		assertEquals("00:07:55", TimerUtil.getRemainingTime(context));
		prefs.edit().putString("iTimerAudio", "").commit();
		assertEquals("00:00:00", TimerUtil.getRemainingTime(context));
	}
}
