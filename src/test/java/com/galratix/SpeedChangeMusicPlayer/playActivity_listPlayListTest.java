/*
 * Tests playActivity_listPlayList, the song picker, on tones written under external storage. The
 * tests cover its path-sorted list, how checked rows become the play or sleep list file, and
 * start-file choice by tap. They also cover saving, loading and deleting named lists, and the
 * folder filter screen, plus the adapter's graying and thumbnails. The static helpers are shared
 * by these tests: songs() builds the library, open() starts the picker in play mode, and paths()
 * reads each row's MediaItem path. The last test runs the main screen through the picker and back.
 */
package com.galratix.SpeedChangeMusicPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.media.MediaItem;
import com.galratix.SpeedChangeMusicPlayer.galratixChooseFilesPick.Util_ActivityListFilesPick;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class playActivity_listPlayListTest {
	String root;

	/** Writes a 1 s tone at each path under the storage root and points the media-store stand-in at the root. */
	public static String songs(String... rel) throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// getParentFile keeps each relative folder, so Rock and Pop become separate directories.
		for (String r : rel) PlayerHost.writeWav(new File(root, r).getParentFile(), new File(r).getName(), 1000, 440);
		PlayerHost.setUp(root);
		// The trailing slash lets tests join the root and relative paths directly.
		return root.getAbsolutePath() + "/";
	}

	<T extends Activity> T open(Class<T> c) {
		// The play mode extra makes OK write tmpLastList_play; sleep mode writes
		// tmpLastList_sleep.
		return Robolectric.buildActivity(c, new Intent().putExtra("mode", "play")).setup().get();
	}

	static String[] paths(Activity a) {
		ListView lv = a.findViewById(R.id.listView);
		String[] p = new String[lv.getCount()];
		for (int i = 0; i < p.length; i++) p[i] = ((MediaItem) lv.getItemAtPosition(i)).path;
		return p;
	}

	/**
	 * A fresh row from the adapter is clicked, so the change lands in adapter state even for a row
	 * not on screen.
	 */
	static void clickCheckBox(ListView lv, int row) {
		((CheckBox) lv.getAdapter().getView(row, null, lv).findViewById(R.id.checkbox)).performClick();
	}

	static SharedPreferences prefs(Activity a) {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types a name into the save dialog and presses its OK. */
	static void saveAs(Activity a, String name) {
		a.findViewById(R.id.btnSaveList).performClick();
		// The dialog's custom view is the name field.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void listsSortedSongsAndOkWritesListAndFlag() throws Exception {
		root = songs("Music/Rock/b.wav", "Music/Pop/c.wav", "Music/Rock/a.wav");
		playActivity_listPlayList a = open(playActivity_listPlayList.class);
		// Sorted by full path: Pop before Rock, a before b.
		assertArrayEquals(new String[]{root + "Music/Pop/c.wav", root + "Music/Rock/a.wav", root + "Music/Rock/b.wav"}, paths(a));

		// the two tips lie over the list; a tap closes the top one
		View tip29 = a.findViewById(R.id.rlRoot).findViewWithTag(29);
		// The tip tagged 29 lies on top; tapping it removes it while tip 28 stays.
		tip29.performClick();
		assertNull(tip29.getParent());
		assertNotNull(a.findViewById(R.id.rlRoot).findViewWithTag(28));

		clickCheckBox(a.findViewById(R.id.listView), 1);
		a.findViewById(R.id.btnOk).performClick();
		idle();
		assertTrue(a.isFinishing());
		// Unchecking row 1, Rock/a, leaves the other two in the list file.
		assertArrayEquals(new String[]{root + "Music/Pop/c.wav", root + "Music/Rock/b.wav"}, AppUtils.readLines("playListAudio/tmpLastList_play.txt"));
		assertTrue(prefs(a).getBoolean("flagLoadFilesChanged", false));
		// OK picks no start file, so the stored start path is empty.
		assertEquals("", prefs(a).getString("aFileMediaPath", null));

		// the unchecked row stays unchecked on the next open
		playActivity_listPlayList b = open(playActivity_listPlayList.class);
		ListView lv = b.findViewById(R.id.listView);
		SongListAdapter ad = (SongListAdapter) lv.getAdapter();
		// The unchecked state was kept, so row 1 reopens unchecked.
		assertTrue(ad.isItemChecked(0) && !ad.isItemChecked(1) && ad.isItemChecked(2));
	}

	@Test
	public void tapWritesListAndStartFile() throws Exception {
		root = songs("Music/Rock/b.wav", "Music/Pop/c.wav");
		playActivity_listPlayList a = open(playActivity_listPlayList.class);
		ListView lv = a.findViewById(R.id.listView);
		clickCheckBox(lv, 1);
		// Row 1, Rock/b, is unchecked and then tapped.
		lv.performItemClick(null, 1, 1);
		idle();
		assertTrue(a.isFinishing());
		assertEquals(root + "Music/Rock/b.wav", prefs(a).getString("aFileMediaPath", null));
		// The tapped file becomes the start file and both files stay in the list, the unchecked
		// one included.
		assertEquals(2, AppUtils.readLines("playListAudio/tmpLastList_play.txt").length);
	}

	@Test
	public void okInSleepModeWritesTheSleepList() throws Exception {
		root = songs("Music/Pop/c.wav", "Music/Rock/a.wav");
		playActivity_listPlayList a = Robolectric.buildActivity(playActivity_listPlayList.class, new Intent().putExtra("mode", "sleep")).setup().get();
		clickCheckBox(a.findViewById(R.id.listView), 0);
		a.findViewById(R.id.btnOk).performClick();
		// Unchecking row 0, Pop/c, leaves only a.wav in the sleep list, and no play list is
		// written.
		assertArrayEquals(new String[]{root + "Music/Rock/a.wav"}, AppUtils.readLines("playListAudio/tmpLastList_sleep.txt"));
		assertNull(AppUtils.readLines("playListAudio/tmpLastList_play.txt"));
	}

	// a path without a dot early in the list: later modCodec twins still gray, thumbnails still load
	@Test
	public void adapterGraysModCodecTwinsAndLoadsThumbnailsAfterAPathWithoutDot() throws Exception {
		// The first item's path has no dot at all.
		MediaItem bare = MediaItem.create("/m/x.wav", 0);
		bare.path = "/m/bare";
		// Never set up; the activity serves only as a context.
		Activity a = Robolectric.buildActivity(Activity.class).get();
		SongListAdapter ad = new SongListAdapter(a, new ArrayList(Arrays.asList(bare, MediaItem.create("/m/song.wav", 0), MediaItem.create("/m/song_modCodec.wav", 0))));
		// Waits up to 5 s for the thumbnail thread so the row below has its bitmap.
		ad.thumbnail_loader_thread.join(5000);
		View row = ad.getView(1, null, new ListView(a));
		// song.wav is gray because song_modCodec.wav sits in the same list.
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getBitmap());
	}

	@Test
	public void savesLoadsAndLongPressDeletesLists() throws Exception {
		root = songs("Music/Rock/b.wav", "Music/Pop/c.wav", "Music/Rock/a.wav");
		playActivity_listPlayList a = open(playActivity_listPlayList.class);
		// The load button stays hidden while no saved list exists.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnLoadList).getVisibility());
		clickCheckBox(a.findViewById(R.id.listView), 0);
		saveAs(a, "mix.mp3");
		assertEquals("Playlist saved.", ShadowToast.getTextOfLatestToast());
		// The name mix.mp3 is saved as mix.txt, holding the two Rock files left checked.
		assertArrayEquals(new String[]{root + "Music/Rock/a.wav", root + "Music/Rock/b.wav"}, AppUtils.readLines("playListAudio/mix.txt"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnLoadList).getVisibility());

		a.findViewById(R.id.btnLoadList).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(d).clickOnItem(0);
		// Loading the first saved list replaces the rows with its two files.
		assertArrayEquals(new String[]{root + "Music/Rock/a.wav", root + "Music/Rock/b.wav"}, paths(a));

		// A long press on the dialog's positive button deletes the saved file and hides the load
		// button again.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performLongClick();
		assertFalse(new File(AppUtils.getAppStoragePath() + "playListAudio/mix.txt").exists());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnLoadList).getVisibility());
	}

	@Test
	public void emptyNameAndNothingChecked() throws Exception {
		songs("Music/Pop/c.wav");
		playActivity_listPlayList a = open(playActivity_listPlayList.class);
		saveAs(a, "");
		// An empty name still saves, as .txt.
		assertTrue(new File(AppUtils.getAppStoragePath() + "playListAudio/.txt").exists());

		a.findViewById(R.id.toggleButton).performClick(); // all off
		saveAs(a, "none");
		// With nothing checked, saving fails with a toast and writes no file.
		assertEquals("Could not save the playlist.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(AppUtils.getAppStoragePath() + "playListAudio/none.txt").exists());
		a.findViewById(R.id.btnOk).performClick();
		// OK with nothing checked writes no play list either.
		assertNull(AppUtils.readLines("playListAudio/tmpLastList_play.txt"));
	}

	@Test
	public void folderFilterHidesFolderOnNextOpen() throws Exception {
		root = songs("Music/Rock/b.wav", "Music/Pop/c.wav", "Music/Rock/a.wav");
		playActivity_listPlayList list = open(playActivity_listPlayList.class);
		list.findViewById(R.id.btnFolderFilter).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(playActivity_listFolderFilter.class.getName(), started.getComponent().getClassName());

		playActivity_listFolderFilter f = Robolectric.buildActivity(playActivity_listFolderFilter.class, started).setup().get();
		ListView lv = (ListView) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
		View row = lv.getAdapter().getView(1, null, lv);
		// Row 1 of the filter list is the Rock folder with its two songs.
		assertEquals("Rock", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("2 songs", ((TextView) row.findViewById(R.id.status2)).getText().toString());
		((CheckBox) row.findViewById(R.id.checkbox)).performClick();
		// Checking it stores the folder twice, once as a full path and once as a name, each ending
		// in a newline.
		assertEquals(root + "Music/Rock\n", prefs(f).getString("deactiveFolderFull_playAudio", null));
		assertEquals("Rock\n", prefs(f).getString("deactiveFolder_playAudio", null));

		// The picker that was already open keeps all three songs.
		assertEquals(3, paths(list).length); // the open screen keeps its list
		// A new picker leaves out the Rock folder.
		assertArrayEquals(new String[]{root + "Music/Pop/c.wav"}, paths(open(playActivity_listPlayList.class)));
	}

	@Test
	public void mainScreenPlaysTheChosenListFromTheChosenFile() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		// Tones of 1, 2 and 3 s, so t3 lasts 3 s.
		for (int i = 1; i <= 3; i++) PlayerHost.writeWav(dir, "t" + i + ".wav", 1000 * i, 220 * i);
		PlayerHost.setUp(dir);
		ActivityController<playActivity> main = Robolectric.buildActivity(playActivity.class).setup();
		main.get().findViewById(R.id.btnList).performLongClick();
		// A long press opens the file picker, while a short press below opens the song list.
		assertEquals(Util_ActivityListFilesPick.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		main.get().findViewById(R.id.btnList).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		// Paused before the list runs, as when another screen covers it.
		main.pause();

		playActivity_listPlayList list = Robolectric.buildActivity(playActivity_listPlayList.class, started).setup().get();
		ListView lv = list.findViewById(R.id.listView);
		clickCheckBox(lv, 0);
		// With t1 unchecked, tapping row 2 chooses t3.
		lv.performItemClick(null, 2, 2);
		idle();
		assertTrue(list.isFinishing());

		main.resume();
		assertEquals("00:03", ((TextView) main.get().findViewById(R.id.txSeekEndTime)).getText().toString());
		// On resume the main screen shows t3's 3 s length and is already playing.
		assertTrue(((ToggleButton) main.get().findViewById(R.id.togPlayPause)).isChecked());
	}
}
