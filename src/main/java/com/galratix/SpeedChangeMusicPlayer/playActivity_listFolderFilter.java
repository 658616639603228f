/*
 * Builds a checklist of every folder that holds audio and keeps the unchecked ones in the default
 * shared preferences, keyed by the mode. onCreate counts media paths per parent folder in a sorted
 * map. It fills the folders list and the adapter rows in the same order. It then checks each row
 * unless its full path is among the stored deactivated paths. Each checkbox change records the new
 * state and rewrites both stored lists from all rows at once, so the stored lists always match the
 * screen.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import app.media.FolderListAdapter;
import app.media.MediaItem;
import app.media.SongItem;
import paths.PathUtil;

/**
 * Lists the folders that hold audio, each with a checkbox. Unchecked folders are stored at once
 * under "deactiveFolder_<mode>Audio" (names) and "deactiveFolderFull_<mode>Audio" (full paths,
 * PathUtil.normalizePath form), one per line; the playlist screen reads them when it is created.
 */
public class playActivity_listFolderFilter extends Activity {
	/**
	 * Becomes "play" when the intent carries no mode extra; it forms part of both preference keys.
	 */
	private String mode;
	/**
	 * Filled in the same loop as the adapter rows, so index i names the folder of row i;
	 * savePreferences and the initial check states rely on this.
	 */
	private List folders = new ArrayList(); // full folder paths, in row order
	private FolderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getStringExtra("mode");
		if (mode == null) mode = "play";

		// song count per folder, sorted by path
		TreeMap counts = new TreeMap();
		ArrayList paths = MediaItem.listMediaPaths(this, true);
		for (int i = 0; i < paths.size(); i++) {
			// A path with no '/' gives null and is left out; "/music/a.mp3" and "/music/b.mp3"
			// both give "/music", which ends with a count of 2.
			String folder = PathUtil.normalizePath((String) paths.get(i));
			if (folder == null) continue;
			Integer n = (Integer) counts.get(folder);
			counts.put(folder, n == null ? 1 : n + 1);
		}
		ArrayList rows = new ArrayList();
		for (Object folder : counts.keySet()) {
			folders.add(folder);
			rows.add(new SongItem(PathUtil.getFileName((String) folder), (String) folder,
					getString(R.string.view_txtActivityListFilesPick_audio, (Integer) counts.get(folder))));
		}

		adapter = new FolderListAdapter(this, rows) {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The row index comes from the button's tag, and every toggle is saved immediately
				// rather than on leaving the screen.
				checkedStates.put((Integer) buttonView.getTag(), isChecked);
				savePreferences();
			}
		};
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// String.split drops the empty piece after the last newline, so the set holds just the
		// stored paths.
		HashSet deactive = new HashSet(Arrays.asList(prefs.getString("deactiveFolderFull_" + mode + "Audio", "").split("\n")));
		for (int i = 0; i < folders.size(); i++)
			adapter.checkedStates.put(i, !deactive.contains(folders.get(i)));

		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		setContentView(listView);
	}

	private void savePreferences() {
		StringBuilder names = new StringBuilder();
		StringBuilder fullPaths = new StringBuilder();
		for (int i = 0; i < folders.size(); i++) {
			// Checked folders are skipped, so only deactivated ones are written, each followed by
			// a newline.
			if (adapter.isChecked(i)) continue;
			names.append(PathUtil.getFileName((String) folders.get(i))).append("\n");
			fullPaths.append((String) folders.get(i)).append("\n");
		}
		// commit writes synchronously, so both lists are stored before the method returns.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("deactiveFolder_" + mode + "Audio", names.toString())
				.putString("deactiveFolderFull_" + mode + "Audio", fullPaths.toString())
				.commit();
	}
}
