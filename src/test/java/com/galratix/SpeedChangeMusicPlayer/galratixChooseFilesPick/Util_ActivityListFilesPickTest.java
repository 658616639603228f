/*
 * Tests the file picker. It browses storage folders, counts subfolders and songs under each
 * folder, and keeps a checked set. It can save and load named lists, and it writes the final
 * choice as the play list. The files are created by a helper in another test class, which returns
 * the storage root path. rows idles the main looper before reading, so lists filled by posted work
 * are current. It renders folders as name(folders,songs) and files as bare names.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixChooseFilesPick;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galratix.SpeedChangeMusicPlayer.R;
import com.galratix.SpeedChangeMusicPlayer.playActivity_listPlayListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AppUtils;
import media.MediaItem;

@RunWith(RobolectricTestRunner.class)
public class Util_ActivityListFilesPickTest {
	/**
	 * The activity under test, shared with the helpers; each test assigns it before calling them.
	 */
	Util_ActivityListFilesPick a;

	String rows() {
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = a.findViewById(R.id.listView);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			MediaItem m = (MediaItem) lv.getItemAtPosition(i);
			// For folder rows, the duration and size fields carry the two count strings, as in
			// "Music(2 folders,3 songs)".
			s.append(m.getName()).append(m.isFolder() ? "(" + m.getDuration() + "," + m.getSize() + ")" : "").append(" ");
		}
		return s.toString().trim();
	}

	String status() {
		return ((TextView) a.findViewById(R.id.txtChosenStatus)).getText().toString();
	}

	void clickRow(int i) {
		ListView lv = a.findViewById(R.id.listView);
		// The view is null, so the listener sees only the position and id.
		lv.performItemClick(null, i, i);
	}

	@Test
	public void drillsCountsChecksSavesLoadsAndNavigates() throws Exception {
		String root = playActivity_listPlayListTest.songs("Music/Rock/a.wav", "Music/Rock/b.wav", "Music/Pop/c.wav", "Other/d.wav");
		ActivityController<Util_ActivityListFilesPick> c = Robolectric.buildActivity(Util_ActivityListFilesPick.class).setup();
		a = c.get();
		// Music holds Pop and Rock (2 folders) and 3 songs in all, while Other holds one song;
		// rows are in name order.
		assertEquals("Music(2 folders,3 songs) Other(0 folders,1 songs)", rows());
		assertEquals(root, ((TextView) a.findViewById(R.id.currentPath)).getText().toString());

		clickRow(0);
		assertEquals("Pop(0 folders,1 songs) Rock(0 folders,2 songs)", rows());
		// Row 1 is Rock, since Pop sorts first.
		clickRow(1);
		assertEquals("a.wav b.wav", rows());
		// Both songs count as selected as soon as the folder is entered.
		assertEquals("2 selected", status());
		ListView lv = a.findViewById(R.id.listView);
		((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.checkbox)).performClick();
		assertEquals("1 selected", status());

		a.findViewById(R.id.btnSaveList).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(d).getView()).setText("mine");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the checked song is saved, under its full path.
		assertArrayEquals(new String[]{root + "Music/Rock/b.wav"}, AppUtils.readLines("playListAudioPick/mine.txt"));

		a.findViewById(R.id.btnParent).performClick();
		assertEquals("Pop(0 folders,1 songs) Rock(0 folders,2 songs)", rows());
		// SD returns to the storage root, which lists its two top folders.
		a.findViewById(R.id.btnSD).performClick();
		assertEquals(root, ((TextView) a.findViewById(R.id.currentPath)).getText().toString());
		assertEquals(2, lv.getCount());

		a.findViewById(R.id.btnLoadList).performClick();
		// Item 0 is the saved "mine" list. Loading it opens the folder of its files and restores
		// their check state.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("a.wav b.wav", rows());
		assertEquals("1 selected", status());

		// OK writes the selection to the play list file, sets the changed flag and finishes.
		a.findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
		assertArrayEquals(new String[]{root + "Music/Rock/b.wav"}, AppUtils.readLines("playListAudio/tmpLastList_play.txt"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("flagLoadFilesChanged", false));
	}

	@Test
	public void tapPlaysFromFileAndReopensInItsFolder() throws Exception {
		String root = playActivity_listPlayListTest.songs("Music/Rock/a.wav", "Music/Rock/b.wav");
		ActivityController<Util_ActivityListFilesPick> c = Robolectric.buildActivity(Util_ActivityListFilesPick.class).setup();
		a = c.get();
		// With only one folder along the path, the picker enters it and shows the songs directly.
		assertEquals("a.wav b.wav", rows()); // single folders are entered
		clickRow(1);
		// Tapping a file and then running the lifecycle to destroy checks what was stored: the
		// start file and both songs of its folder as the list.
		c.pause().stop().destroy();
		assertEquals(root + "Music/Rock/b.wav", PreferenceManager.getDefaultSharedPreferences(a).getString("aFileMediaPath", null));
		assertEquals(2, AppUtils.readLines("playListAudio/tmpLastList_play.txt").length);
		// A new picker opens in the folder of the last played file.
		a = Robolectric.buildActivity(Util_ActivityListFilesPick.class).setup().get();
		assertEquals(root + "Music/Rock/", ((TextView) a.findViewById(R.id.currentPath)).getText().toString());
		// the storage root holds one folder: SD shows the root, not a level above it
		a.findViewById(R.id.btnSD).performClick();
		assertEquals(root, ((TextView) a.findViewById(R.id.currentPath)).getText().toString());
		assertEquals("Music(1 folders,2 songs)", rows());
	}
}
