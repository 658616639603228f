package com.galratix.SpeedChangeMusicPlayer.galratixChooseFilesPick;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import app.media.DeletableTextAdapter;

import prefs.FlagUtils;
import media.FileListAdapter;
import media.MediaItem;
import media.MediaQuery;
import media.NoMediaList;
import paths.PathUtil;
import app.util.AppUtils;

public class Util_ActivityListFilesPick extends Activity {

	// widgets
	private ListView listView;
	private TextView currentPathView; // used to display directories when navigating
	private ToggleButton allListToggle;
	private Button loadListButton;
	private Button saveListButton;

	// adapters and data storage
	private FileListAdapter fileAdapter; // manages files and directories in the ListView
	/**
	 * Holds sorted folders followed by sorted files. It is the same list the adapter displays.
	 */
	private List displayedItems; // stores files and directories currently displayed

	// handlers and utilities
	private Handler handler = new Handler();
	private ProgressDialog progressDialog;
	/**
	 * Stored under "aFileMediaPath" in onPause.
	 */
	private String selectedFilePath = "";

	// file system tracking
	private ArrayList filePaths = new ArrayList(); // full list of file paths
	/**
	 * Folder paths in first-seen order, with normalizedPathSet kept in step for lookups.
	 */
	ArrayList normalizedPaths = new ArrayList(); // folder paths of the media files
	HashSet normalizedPathSet = new HashSet(); // set for faster lookups
	private HashSet filePathSet; // set for quick existence checks

	// app state
	private boolean audioMode = false; // whether in audio mode or video mode
	/**
	 * -1 means no playlist row is selected.
	 */
	private int selectedIndex = -1; // index of the selected item in list
	private String currentFolder; // currently displayed folder path
	private Activity activity;

	// refresh logic for UI updates
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Folder counts go into the duration text and file counts into the size text. The
			// adapter is notified after each pass so both show.
			updateFolderCounts(); // update folder item counts
			fileAdapter.notifyDataSetChanged(); // update display
			updateItemCounts(); // update file item counts
			fileAdapter.notifyDataSetChanged(); // update display again
		}
	};

	private void loadPreferences() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// load app-wide settings
		// 1. the stored media flag is read, but the picker always works in audio mode
		sharedPrefs.getBoolean("flagAudio", false);
		// Audio mode is forced on, so every audio/video branch below takes the audio path.
		audioMode = true;

		// 2. load the last viewed folder path or default to the external storage
		// directory
		currentFolder = sharedPrefs.getString("folderFilterCurrentPath_FilesPick",
				Environment.getExternalStorageDirectory().getAbsolutePath());
		// handle case where root path is returned
		if (currentFolder.equals("/")) {
			// The filesystem root "/" is replaced by the external storage root.
			currentFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// ensure the path ends with a "/"
		if (!currentFolder.substring(currentFolder.length() - 1).equals("/")) {
			currentFolder += "/";
		}
	}

	private boolean savePlayList(String tmpFileName, boolean isTmpList) {
		// extract all checked items
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < listView.getCount(); i++) {
			if (!((MediaItem) fileAdapter.getItem(i)).isFolder()) {
				// check if the item is checked
				if (fileAdapter.isChecked(i)) {
					// For file items the parent path is the current folder with its trailing
					// slash, so this forms a full path, one per line.
					sBuilder.append(((MediaItem) fileAdapter.getItem(i)).getParentPath()
							+ ((MediaItem) fileAdapter.getItem(i)).getName());
					sBuilder.append("\n");
				}
			}
		}

		// save list items as a playlist file
		boolean isSaved = false;
		// toString() never returns null. An empty builder means no file is checked, so nothing is
		// written and false is returned.
		if (sBuilder.toString() != null && !sBuilder.toString().equals("")) {
			if (audioMode) {
				if (isTmpList) {
					// When true, the list goes to "playListAudio/", which the load dialog and
					// updateLoadButton never read. When false, it goes to "playListAudioPick/",
					// where saved lists appear for loading.
					isSaved = AppUtils.writeTextFile("playListAudio/" + tmpFileName, sBuilder.toString(), false);
				} else {
					isSaved = AppUtils.writeTextFile("playListAudioPick/" + tmpFileName, sBuilder.toString(), false);
				}
			} else {
				if (isTmpList) {
					isSaved = AppUtils.writeTextFile("playListVideo/" + tmpFileName, sBuilder.toString(), false);
				} else {
					isSaved = AppUtils.writeTextFile("playListVideoPick/" + tmpFileName, sBuilder.toString(), false);
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.toast_listPlayList_noPlayList), Toast.LENGTH_LONG)
					.show();
		}

		return isSaved;
	}

	private void savePreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		// store the last selected file path
		editor.putString("aFileMediaPath", selectedFilePath);

		// store the current directory path
		editor.putString("folderFilterCurrentPath_FilesPick", currentFolder);

		// commit() writes synchronously during onPause, so loadPreferences finds the folder on the
		// next start.
		editor.commit(); // explicitly write the data to disk
	}

	private void updateControls() {
		updateLoadButton();
		updateStatus();
	}

	private void loadPlayList(String aPlayList) {
		// 1. load the data from the playlist file
		String[] dataLoaded = null;
		if (audioMode) {
			dataLoaded = AppUtils.readLines("playListAudioPick/" + aPlayList);
		} else {
			dataLoaded = AppUtils.readLines("playListVideoPick/" + aPlayList);
		}

		// 2. exit if no data was loaded
		if (dataLoaded == null || dataLoaded.length == 0) {
			return;
		}

		// 3. set the current folder based on the loaded data's first item path
		currentFolder = PathUtil.getFolderPath(dataLoaded[0]);

		// 4. refresh folder and file lists
		buildFolderList();
		// The order matters. buildFolderList clears and sorts the shared list, and buildFileList
		// then appends the sorted files, so folders come before files.
		buildFileList();

		// 5. update ui
		// 5-a. bind the adapter
		listView.setAdapter(fileAdapter);

		// 5-b. create a set of filenames from the loaded data
		HashSet tmpPreSetFiles = new HashSet();

		for (int i = 0; i < dataLoaded.length; i++) {
			String fileName = PathUtil.getFileName(dataLoaded[i]);
			if (!tmpPreSetFiles.contains(fileName)) {
				tmpPreSetFiles.add(fileName);
			}
		}

		// 5-c. check or uncheck items in the list view based on the loaded data
		for (int i = 0; i < fileAdapter.getCount(); i++) {
			// check if the item should be checked
			if (tmpPreSetFiles.contains(((MediaItem) fileAdapter.getItem(i)).getName())) {
				fileAdapter.setChecked(i, true);
			} else {
				fileAdapter.setChecked(i, false);
			}
		}

		// 5-d. refresh the list
		fileAdapter.updateItems((ArrayList) displayedItems);
		// 5-e. update ui
		updateControls();
		scheduleRefresh();
	}

	private void descendSingleFolders() {
		int levels = 0;
		// if there is only one folder and no files, enter that folder
		while (displayedItems.size() == 1 && ((MediaItem) displayedItems.get(0)).isFolder() && levels < 10) {
			levels++;
			// update the current folder by adding the single folder's name
			currentFolder += ((MediaItem) displayedItems.get(0)).getName() + "/";

			// refresh folder and file lists
			buildFolderList();
			buildFileList();

			// refresh the UI
			listView.setAdapter(fileAdapter);
			fileAdapter.updateItems((ArrayList) displayedItems);
			checkAllItems();
			updateControls();
		}
		scheduleRefresh();
	}

	private void ascendSingleFolders() {
		int levels = 0;
		// move up to parent folders while the current directory holds only one folder
		// to streamline navigation
		while (displayedItems.size() == 1 && !currentFolder.equals("/") && ((MediaItem) displayedItems.get(0)).isFolder()
				&& levels < 10) {
			levels++;
			// btnClick_parent runs ascendSingleFolders again itself. The climb therefore continues
			// until "/" or a level holding more than one item, and the counter limits only this
			// call's own loop.
			btnClick_parent(null);
		}
		scheduleRefresh();
	}

	private void validateCurrentFolder() {
		// A null path, or one shorter than two characters, falls back to the root.
		if (currentFolder == null || currentFolder.length() < 2) {
			currentFolder = "/";
		}

		// check if we are in a valid directory
		boolean isValidFolder = false;

		// iterate through file paths to see if the current directory is valid
		for (int i = 0; i < filePaths.size(); i++) {
			String filePath = (String) filePaths.get(i);

			// This is a prefix test on full file paths, and the length check guards substring. A
			// current folder of "/" matches any absolute path.
			if (filePath.length() >= currentFolder.length()
					&& filePath.substring(0, currentFolder.length()).equals(currentFolder)) {
				isValidFolder = true;
				break;
			}
		}

		// default to root directory if no valid files or folders are found
		if (!isValidFolder) {
			currentFolder = "/";
		}
	}

	private void updateLoadButton() {
		// 1. initialize a list for the the playlists
		List playLists = new ArrayList();

		// 2. determine the storage path based on the current mode (audio or video)
		String currentPath;
		if (audioMode) {
			currentPath = AppUtils.getAppStoragePath() + "playListAudioPick";
		} else {
			currentPath = AppUtils.getAppStoragePath() + "playListVideoPick";
		}

		// 3. list all files in the directory and convert them to a list
		File[] fileList = new File(currentPath).listFiles();
		List playlistFiles;

		// 4. if no files were found, initialize an empty playlist; otherwise, use the
		// file array as a playlist
		if (fileList == null) {
			playlistFiles = new ArrayList();
		} else {
			playlistFiles = new ArrayList(Arrays.asList(fileList));
		}

		// 5. collect the file names, leaving out "tmpLastList_play.txt" and
		// "tmpLastList_sleep.txt"
		// 5-a. loop through each file in the directory
		for (int i = 0; i < playlistFiles.size(); i++) {
			String currentFileName = ((File) playlistFiles.get(i)).getName();

			// skip the temporary lists
			if (currentFileName.equals("tmpLastList_play.txt")) {
				continue;
			}

			if (currentFileName.equals("tmpLastList_sleep.txt")) {
				continue;
			}

			// 5-b. add valid files to the filtered list
			playLists.add(currentFileName);
		}

		// 6. update the UI based on whether playlists are available
		if (playLists.size() == 0) {
			// 6-a. hide the load button if no files exist
			loadListButton.setVisibility(View.INVISIBLE);
		} else {
			// 6-b. show the load button if files exist
			loadListButton.setVisibility(View.VISIBLE);
		}
	}

	private void updateStatus() {
		// 1. initialize counters for checked items and files
		int checkedItems = 0; // item checked
		int itemCounts = 0; // all file items

		// 2. iterate over all items in the ListView
		for (int i = 0; i < listView.getCount(); i++) {
			if (!((MediaItem) fileAdapter.getItem(i)).isFolder()) { // check if the item is not a folder
				itemCounts++; // increment the file count

				if (fileAdapter.isChecked(i)) { // check if the item is marked as checked
					checkedItems++; // increment checked items count
				}
			}
		}

		// 3. update the status text view with the number of checked items
		((TextView) findViewById(R.id.txtChosenStatus))
				.setText(getString(R.string.view_txtActivityListFilesPick_playlist, checkedItems));

		// 4. handle cases if there are no file items
		if (itemCounts == 0) {
			((TextView) findViewById(R.id.txtChosenStatus)).setVisibility(View.INVISIBLE);
			// 4-a. hide the toggle button if no items are present
			allListToggle.setVisibility(View.INVISIBLE);
		} else {
			((TextView) findViewById(R.id.txtChosenStatus)).setVisibility(View.VISIBLE);
			// 4-b. show the toggle button if items are present
			allListToggle.setVisibility(View.VISIBLE);
		}

		// 5. handle cases if no items are checked
		if (checkedItems == 0) {
			// 5-a. hide the save and ok buttons if no items are checked
			saveListButton.setVisibility(View.INVISIBLE);
			// OK and Save are hidden while nothing is checked. This is because savePlayList writes
			// nothing for an empty selection.
			findViewById(R.id.btnOk).setVisibility(View.INVISIBLE);
		} else {
			// 5-b. show the save and ok buttons if items are checked
			saveListButton.setVisibility(View.VISIBLE);
			findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
		}
	}

	private void checkAllItems() {
		// check all items
		for (int i = 0; i < listView.getCount(); i++) {
			fileAdapter.setChecked(i, true);
		}

		// toggle() does not run the layout's click handler. togClick_allList is called directly so
		// the items and controls follow the new state.
		allListToggle = (ToggleButton) findViewById(R.id.togAllList);
		if (!allListToggle.isChecked()) {
			allListToggle.toggle();
			togClick_allList(allListToggle);
		}
	}

	public void loadFilePaths() {
		// query the audio/video files
		filePaths = MediaQuery.queryMediaFiles(this, audioMode);

		// load the paths of the no-media list
		ArrayList hiddenPathToAdd = NoMediaList.loadNoMediaList();

		// Hidden paths from the no-media list are added only if absent, so each path appears once
		// in both the list and the set.
		filePathSet = new HashSet(filePaths); // a contrast-use set for avoiding duplication
		for (int i = 0; i < hiddenPathToAdd.size(); i++) {
			// add hidden paths to the main path list if not already present
			String hiddenPath = (String) hiddenPathToAdd.get(i);
			if (!filePathSet.contains(hiddenPathToAdd.get(i))) {
				filePaths.add(hiddenPath);
				filePathSet.add(hiddenPath);
			}
		}

		// remove any null entries
		filePaths.removeAll(Collections.singleton(null));
		filePathSet.removeAll(Collections.singleton(null));
	}

	public void buildFileList() {
		// list files in current folder and create item objects for files
		ArrayList tmpPreFiles = AppUtils.listFileNames(currentFolder);
		tmpPreFiles.removeAll(Collections.singleton(null));

		List tmpInputFiles = new ArrayList();

		// only files known from the media paths are shown
		for (int i = 0; i < tmpPreFiles.size(); i++) {
			// currentFolder must end in "/" for this lookup to form a valid full path. Only names
			// that the media query or the no-media list know are shown.
			if (!filePathSet.contains(currentFolder + tmpPreFiles.get(i))) {
				continue;
			}

			MediaItem fileItem = new MediaItem();
			fileItem.setName(tmpPreFiles.get(i).toString()); // set file name
			fileItem.setFolder(false); // track that the item is not a folder

			fileItem.setParentPath(currentFolder); // set parent path

			// add file item to the list
			tmpInputFiles.add(fileItem);
		}

		// sort the files alphabetically
		Collections.sort(tmpInputFiles, new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem lhs, MediaItem rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		// add files to the displayed list
		displayedItems.addAll(tmpInputFiles);
	}

	public void buildFolderList() {
		// list directories by extracting second-level path elements
		final int currentFolderLength = currentFolder.length();
		HashSet hashSet = new HashSet(); // track unique directories

		// clear existing items
		if (displayedItems.isEmpty() == false) {
			displayedItems.clear();
		}

		// update current path display
		currentPathView.setText(currentFolder);

		// extract folders by analyzing paths
		for (int i = 0; i < normalizedPaths.size(); i++) {
			String path = (String) normalizedPaths.get(i);

			// The length must be strictly greater, so the current folder's own path never produces
			// an entry.
			if (path.length() > currentFolderLength && currentFolder.equals(path.substring(0, currentFolderLength))) {
				// Everything after the current folder: with "/sd/" and "/sd/Music/Rock/" the
				// remainder is "Music/Rock/", and the text before its first "/" gives the child
				// "Music". A remainder with no slash yields an empty name, which the set admits
				// only once.
				String tmpSecondLevelPath = path.substring(currentFolderLength);

				String folderToAdd;
				if (tmpSecondLevelPath.contains("/")) {
					folderToAdd = tmpSecondLevelPath.substring(0, tmpSecondLevelPath.indexOf("/"));
				} else {
					folderToAdd = "";
				}

				// add unique directories to the displayed list
				if (!hashSet.contains(folderToAdd)) {
					hashSet.add(folderToAdd);

					// mark item as a folder and add to the list
					MediaItem folderItem = new MediaItem();
					folderItem.setName(folderToAdd); // set folder name
					folderItem.setFolder(true); // track that the item is a folder
					folderItem.setDuration("?/?");
					folderItem.setParentPath("");
					displayedItems.add(folderItem);
				}
			}
		}

		// sort directories alphabetically
		Collections.sort(displayedItems, new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem lhs, MediaItem rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
	}

	public void buildNormalizedPaths() {
		// collect the distinct folder paths of all files
		for (int i = 0; i < filePaths.size(); i++) {
			String tmpNormalizedPath = PathUtil.getFolderPath((String) filePaths.get(i));
			// Files whose folder cannot be derived are skipped. The set keeps normalizedPaths free
			// of duplicates and in first-seen order.
			if (tmpNormalizedPath == null) {
				continue;
			}
			if (!normalizedPathSet.contains(tmpNormalizedPath)) {
				normalizedPaths.add(tmpNormalizedPath);
				normalizedPathSet.add(tmpNormalizedPath);
			}
		}

		normalizedPaths.removeAll(Collections.singleton(null));
		normalizedPathSet.removeAll(Collections.singleton(null));
	}

	public void scheduleRefresh() {
		// schedule a UI update
		handler.removeCallbacks(refreshRunnable);
		// Removing the pending runnable first means repeated calls collapse into one refresh. A
		// delay of 0 runs it on the next pass of the main message loop.
		handler.postDelayed(refreshRunnable, 0);
	}

	public void updateFolderCounts() {
		final int currentFolderLength = currentFolder.length();

		for (int i = 0; i < displayedItems.size(); i++) {
			// relative path of each subdirectory
			String singleDir;
			singleDir = ((MediaItem) displayedItems.get(i)).getName() + "/";

			// full path of the subdirectory
			String modifiedCurrentDirectory = currentFolder + singleDir;

			// cache length of modified directory path to optimize repeated calculations
			final int modifiedCurrentDirectoryLength = modifiedCurrentDirectory.length();

			int tmpCount = 0;

			// count paths that begin with the modified current directory path
			for (int j = 0; j < normalizedPaths.size(); j++) {
				String normalizedPath = (String) normalizedPaths.get(j);

				// check if the path starts with the modified directory and that the path is
				// deeper in the structure (by length)
				if (normalizedPath.length() > modifiedCurrentDirectoryLength && modifiedCurrentDirectory
						.equals(normalizedPath.substring(0, modifiedCurrentDirectoryLength))) {
					// increment count for matching paths
					tmpCount++;
				}
			}

			// update the display duration if the item is a folder
			if (((MediaItem) displayedItems.get(i)).isFolder()) {
				((MediaItem) displayedItems.get(i))
						.setDuration(getString(R.string.view_txtActivityListFilesPick_folder, tmpCount));
			}
		}
	}

	public void updateItemCounts() {
		ArrayList simpleFilePaths = new ArrayList();

		// store current directory path length for substring extraction
		final int currentFolderLength = currentFolder.length();

		// 1. collect the paths of all files below the current folder, relative to it
		for (int i = 0; i < filePaths.size(); i++) {
			String filePath = (String) filePaths.get(i);

			// check if the current directory matches the start of the file path
			if (filePath.length() >= currentFolderLength
					&& currentFolder.equals(filePath.substring(0, currentFolderLength))) {
				// add relative path to the list
				simpleFilePaths.add(filePath.substring(currentFolderLength));
			}
		}

		// 2. count the relative paths that lie inside each displayed folder
		for (int i = 0; i < displayedItems.size(); i++) {
			// 2-a. relative directory path of the item
			String singleSimpifiedDir;
			singleSimpifiedDir = ((MediaItem) displayedItems.get(i)).getName() + "/";

			// cache length of the directory path for performance
			final int singleSimpifiedDirLength = singleSimpifiedDir.length();

			int tmpCount = 0;

			// 2-b. count matching paths
			for (int j = 0; j < simpleFilePaths.size(); j++) {
				String simpifiedPath = (String) simpleFilePaths.get(j);

				// check if the current path starts with the directory and is longer in length
				if (simpifiedPath.length() > singleSimpifiedDirLength
						&& singleSimpifiedDir.equals(simpifiedPath.substring(0, singleSimpifiedDirLength))) {
					tmpCount++;
				}
			}

			// 2-c. finally update the display size based on the file type
			if (audioMode) {
				((MediaItem) displayedItems.get(i))
						.setSize(getString(R.string.view_txtActivityListFilesPick_audio, tmpCount));
			} else {
				((MediaItem) displayedItems.get(i))
						.setSize(getString(R.string.view_txtActivityListFilesPick_video, tmpCount));
			}
		}
	}

	public void btnClick_loadList(View v) {
		// 1. set audio mode to true
		audioMode = true;

		// 2. extract the file list at "playListAudioPick" and save it to a temporary
		// file
		AppUtils.exportFileList("playListAudioPick");

		// 3. read playlist names from the temporary file
		final String[] playLists = AppUtils.readLines("tmp/forLv.txt");

		// 4. exit if no valid playlists exist
		if (playLists == null || playLists.length < 1) {
			return;
		}

		// 5. reset the selected index
		selectedIndex = -1;

		// 6. display the message
		View titleLayout = getLayoutInflater().inflate(R.layout.alertdialog_custom_title,
				(ViewGroup) findViewById(R.id.layout_root));
		TextView text = (TextView) titleLayout.findViewById(R.id.title);
		text.setText(getString(R.string.alertDialog_playList_title));

		// create a custom adapter for the playlist dialog
		final DeletableTextAdapter listAdapter = new DeletableTextAdapter(this, playLists) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);

				TextView textView = (TextView) row.findViewById(R.id.txt);

				// highlight the selected item
				if (position == selectedIndex) {
					textView.setBackgroundColor(ContextCompat.getColor(
							Util_ActivityListFilesPick.this.getApplicationContext(), R.color.darkYellowNoA));
				} else {
					textView.setBackgroundColor(ContextCompat.getColor(
							Util_ActivityListFilesPick.this.getApplicationContext(), R.color.darkGrayNoA));
				}

				return row;
			}
		};

		// set up the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(titleLayout) // use custom title layout
				.setCustomTitle(titleLayout) // set again
				.setSingleChoiceItems(listAdapter, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// update the selected index
						selectedIndex = which;

						// retrieve the selected playlist and load it
						String selectedPlayList = playLists[which];
						loadPlayList(selectedPlayList);

						// update the list adapter to apply color changes
						listAdapter.notifyDataSetChanged();
					}
				})

				// the listener is replaced after the dialog is shown
				.setPositiveButton(getString(R.string.alertDialog_abList_delete), null)
				.setNegativeButton(getString(R.string.alertDialog_common_close), null);

		// show the dialog
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// override the positive button to delete a playlist on long-press
		Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// A listener set after show() replaces the default one, which would close the dialog. A
		// plain click therefore does nothing, and only a long press deletes.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// prevent dialog from closing on regular click
			}
		});

		btn.setOnLongClickListener(new Button.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 1. exit if no valid selection
				if (playLists == null || -1 >= selectedIndex || selectedIndex >= playLists.length) {
					return true;
				}

				// 2. mark the selected playlist as deleted
				String aPlaylistName = playLists[selectedIndex];
				// The array backs the dialog adapter, so the row now reads "deleted". The real
				// name was kept above to build the file path.
				playLists[selectedIndex] = "deleted";

				// 3. determine the file path based on the current mode (audio or video)
				String path = "";
				if (audioMode) {
					path = AppUtils.getAppStoragePath() + "playListAudioPick/" + aPlaylistName;
				} else {
					path = AppUtils.getAppStoragePath() + "playListVideoPick/" + aPlaylistName;
				}
				File f = new File(path);

				// 4. delete the file if it exists
				if (f.exists()) {
					f.delete();
				}

				// 5. update the UI and data structures
				listAdapter.notifyDataSetChanged();
				updateLoadButton();
				updateStatus();
				return true;
			}
		});

	}

	public void btnClick_ok(View v) {
		// handle the "ok" button click

		// clear the selected file path
		selectedFilePath = "";

		// set flag to indicate file list has changed
		FlagUtils.setFlag(activity, "flagLoadFilesChanged", true);

		// temporarily save list and close activity
		savePlayList("tmpLastList_play.txt", true);
		finish(); // close current activity
	}

	public void btnClick_parent(View v) {
		// handle the "parent" button click

		if (currentFolder.length() > 1) {
			// go up one level in folder hierarchy
			goToParentFolder();

			// rebuild adapters and refresh ui
			buildFolderList();
			buildFileList();

			listView.setAdapter(fileAdapter);
			fileAdapter.updateItems((ArrayList) displayedItems);
			ascendSingleFolders();
			checkAllItems();
			updateControls();
		}

	}

	public void btnClick_saveList(View v) {
		// handle the "save list" button click

		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle(getString(R.string.alertDialog_listPlayList_playListNameTitle))
				.setView(input)
				.setPositiveButton(getString(R.string.alertDialog_listPlayList_playListNameOk),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// get user-inputted filename
								String inputFileName = input.getText().toString();

								// ensure filename has a .txt extension
								int lastDotIndex = inputFileName.lastIndexOf('.');
								// Any extension is replaced with ".txt". For example, "mix.mp3"
								// becomes "mix.txt", "a.b.c" becomes "a.b.txt", and a name without
								// a dot, or empty input, just gets ".txt" appended.
								if (lastDotIndex != -1) {
									inputFileName = inputFileName.substring(0, lastDotIndex) + ".txt";
								} else {
									inputFileName += ".txt";
								}

								// save payList
								if (savePlayList(inputFileName, false)) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.toast_listPlayList_save), Toast.LENGTH_SHORT).show();
									loadListButton.setVisibility(View.VISIBLE); // show load button
								} else {
									Toast.makeText(getApplicationContext(),
											getString(R.string.toast_listPlayList_noSave), Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton(getString(R.string.alertDialog_listPlayList_playListNameCancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// cancel save operation
							}
						})
				.show();

	}

	public void btnClick_sd(View v) {
		// handle the "sd card" button click
		// 1. set current folder to the root of external storage
		currentFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + '/';

		// 2. update the folder and file lists
		buildFolderList();
		buildFileList();

		// 3. update ui adapters and refresh view
		listView.setAdapter(fileAdapter);
		scheduleRefresh();
		checkAllItems();
		updateControls();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity creation lifecycle

		super.onCreate(savedInstanceState);
		// set the layout for this activity
		setContentView(R.layout.util_list_single_choice_for_drilldown_files_pick);

		// dismiss existing dialog if it is showing
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// keep a reference to this activity
		activity = this;
		// create a new progress dialog
		progressDialog = new ProgressDialog(this);

		// load ui components
		currentPathView = (TextView) findViewById(R.id.currentPath);
		allListToggle = (ToggleButton) findViewById(R.id.togAllList);
		loadListButton = (Button) findViewById(R.id.btnLoadList);
		saveListButton = (Button) findViewById(R.id.btnSaveList);

		// load stored preferences
		loadPreferences();

		// initialize file paths and folder contents
		loadFilePaths();

		// display files and folders
		displayedItems = new ArrayList();

		buildNormalizedPaths();

		// ensure that current folder is a valid path
		validateCurrentFolder();

		buildFolderList();
		buildFileList();

		// The adapter wraps the same list object that the build methods clear and fill.
		fileAdapter = new FileListAdapter(this, (ArrayList) displayedItems) {
			// refresh the controls whenever an item's check state changes
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				super.onCheckedChanged(buttonView, isChecked);
				updateControls();
			}
		};
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(fileAdapter);
		listView.setTextFilterEnabled(true);

		// if there is only one folder and no files, enter that folder
		descendSingleFolders();
		// set default status
		checkAllItems();

		updateControls();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {

				if (((MediaItem) listView.getItemAtPosition(index)).isFolder()) {
					// when a folder is clicked, update the current folder to the clicked folder's
					// subdirectory
					currentFolder += ((MediaItem) displayedItems.get(index)).getName() + "/";

					// rebuild the folder and file lists
					buildFolderList();
					buildFileList();

					// update the list adapter
					listView.setAdapter(fileAdapter);
					fileAdapter.updateItems((ArrayList) displayedItems);
					// if there is only one folder and no files, enter that folder
					descendSingleFolders();
					// set default status
					checkAllItems();
					updateControls();

				} else {

					// update the selected file path
					selectedFilePath = currentFolder + ((MediaItem) displayedItems.get(index)).getName();

					// set flag to indicate the file has changed
					FlagUtils.setFlag(activity, "flagLoadFilesChanged", true);

					// ensure the item is checked
					if (!fileAdapter.isChecked(index)) {
						fileAdapter.setChecked(index, true);
					}

					// temporarily save the playlist and close activity
					savePlayList("tmpLastList_play.txt", true);
					finish();
				}

				updateControls();
			}
		});

	}

	@Override
	public void onPause() {
		// activity being paused handling

		super.onPause();
		// dismiss progress dialog if it is showing
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// No refresh runs after the activity is paused.
		handler.removeCallbacks(refreshRunnable);
		// save current preferences
		savePreferences();
	}

	public void togClick_allList(View v) {
		// toggle select all list

		boolean on = ((ToggleButton) v).isChecked();

		if (on) {

			// check all items
			for (int i = 0; i < listView.getCount(); i++) {
				fileAdapter.setChecked(i, true);
			}
		} else {
			// uncheck all items
			for (int i = 0; i < listView.getCount(); i++) {
				fileAdapter.setChecked(i, false);
			}
		}
		updateControls();
	}

	public void goToParentFolder() {
		// navigate to the parent folder based on the current folder

		if (currentFolder.length() > 1) {
			// remove the last part of the folder path
			String folderWithoutSlash = currentFolder.substring(0, currentFolder.length() - 1);
			int tmpLastSlashIndex = folderWithoutSlash.lastIndexOf("/");
			// Worked example: "/sd/Music/" loses its trailing slash to become "/sd/Music", the
			// last "/" is at index 3, and the result is "/sd/". For "/a/" the last slash is at
			// index 0, so the result is "/". The length check leaves "/" unchanged.
			currentFolder = currentFolder.substring(0, tmpLastSlashIndex + 1);
		}
	}

}
