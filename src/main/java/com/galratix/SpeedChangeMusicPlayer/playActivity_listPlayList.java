/*
 * Lets the user choose which audio files belong to the play or sleep list and start playback from
 * one of them. onCreate first runs loadPreferences, whose folder lists drive the media query. It
 * then sorts the results by path into a checkable SongListAdapter and restores check marks from
 * uncheckedItems through syncCheckStates. savePlayList writes the checked paths one per line under
 * playListAudio and keeps uncheckedItems in step, and savePreferences persists them. Saved lists
 * are reopened from a dialog that calls loadPlayList, and tapping a row, OK or Back ends through
 * finishRunnable posted on the shared handler.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import app.media.ActionDialog;
import app.media.DeletableTextAdapter;
import app.media.MediaItem;
import app.media.NoMediaEntry;
import prefs.FlagUtils;
import app.util.AppUtils;

public class playActivity_listPlayList extends Activity {
	private SongListAdapter adapter;
	private ListView listView;
	private ProgressDialog progressDialog;
	private Button saveListButton;
	private Button loadListButton;
	private ToggleButton toggleButton;
	private Activity activity;
	/**
	 * Paths the user has unchecked, as strings: filled once by loadPreferences, updated by
	 * savePlayList and written back by savePreferences.
	 */
	private List uncheckedItems = new ArrayList();
	/**
	 * Filled by loadPreferences with the external app data path first, then each stored line.
	 */
	private ArrayList deactiveFolders = new ArrayList();
	/**
	 * Same layout as deactiveFolders, but from the full-path key; passed to the media query and
	 * the NoMediaEntry lookup in onCreate.
	 */
	private ArrayList deactiveFolderFullPaths = new ArrayList();
	private Handler handler = new Handler();
	/**
	 * "play" or "sleep" from the launching intent; it picks the preference keys and the temp list
	 * file name.
	 */
	private String mode = "";
	private boolean isAudio = true;
	/**
	 * Path of the row the user tapped, stored under "aFileMediaPath"; OK clears it first.
	 */
	private String lastFilePath = "";

	/**
	 * Replaces the adapter with the entries of a saved list file, sorted by path, then reapplies
	 * check states the same way onCreate does.
	 */
	private void loadPlayList(String pathStr)
	{
		String[] fileList = AppUtils.readLines("playListAudio/" + pathStr);
		List list = null;

		// The last-folder temp list is rebuilt straight from its lines, keeping only files that
		// still exist, each with value 1L. A missing file gives an empty list.
		if(pathStr.equals("tmpLastFolderPlayList.txt")){
			list = new ArrayList();
			if(fileList != null)
				for(int i = 0; i < fileList.length; i++)
					if(new File(fileList[i]).exists())
						list.add(MediaItem.create(fileList[i], 1L));

		}else{
			// Other lists go through the media query by path, and NoMediaEntry items matching the
			// lines are appended.
			list = MediaItem.queryMediaByPaths(this, isAudio, fileList);
			List includedEntries = NoMediaEntry.loadIncludedEntries(fileList);
			if(includedEntries != null){
				for(int i = 0; i < includedEntries.size(); i++)
					list.add(MediaItem.create(((NoMediaEntry)includedEntries.get(i)).path, ((NoMediaEntry)includedEntries.get(i)).value));
				includedEntries.clear();
			}
		}

		// Plain string order on the path, so "/m/a.mp3" sorts before "/m/b.mp3" and "/m/Z.mp3"
		// before "/m/a.mp3".
		Collections.sort(list, new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem left, MediaItem right) {
				return compareByPath(left, right);
			}
			private int compareByPath(MediaItem left, MediaItem right) {
				return left.path.toString().compareTo(right.path.toString());
			}
		});

		// The old adapter is emptied, then replaced by a new one that must be set on the ListView
		// below.
		adapter.clear();
		adapter = new SongListAdapter(this, list);

		// With no rows there is nothing to save or toggle, so both controls are hidden.
		if(adapter.isEmpty()){
			saveListButton.setVisibility(View.INVISIBLE);
			toggleButton.setVisibility(View.INVISIBLE);
		}else{
			saveListButton.setVisibility(View.VISIBLE);
			toggleButton.setVisibility(View.VISIBLE);
		}

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Redraws the rows half a second later through refreshRunnable.
		handler.postDelayed(refreshRunnable, 500L);

		syncCheckStates();

		// With no unchecked paths stored, every row is checked, which matches what syncCheckStates
		// already did.
		if(uncheckedItems.isEmpty())
			for(int i = 0; i < listView.getCount(); i++)
				adapter.setItemChecked(i, true);
	}

	/**
	 * Shows the load button only when playListAudio holds a file other than the two temp lists. A
	 * missing folder makes listFiles return null, and the button is hidden.
	 */
	private void refreshLoadButton(){
		List fileList = new ArrayList();
		String pathName = AppUtils.getAppStoragePath() + "playListAudio";
		File src = new File(pathName);
		File[] files = src.listFiles();
		List list = null;
		if(files == null) list = new ArrayList();
		else list = new ArrayList(Arrays.asList(files));
		for(int i = 0; i < list.size(); i++){
			String fileName = ((File) list.get(i)).getName();
			if(fileName.equals("tmpLastList_play.txt") || fileName.equals("tmpLastList_sleep.txt")) continue;
			fileList.add(fileName);
		}
		if(fileList.size() == 0) loadListButton.setVisibility(View.INVISIBLE);
		else loadListButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Must run once before the first media query, because it appends to the three lists without
	 * clearing them.
	 */
	private void loadPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String value = "";

		// Any mode other than "sleep" or "play" reads nothing, so no row starts unchecked.
		value = (mode.equals("sleep")?sharedPreferences.getString("sleepPlayListUnchecked" + "Audio", "") : (mode.equals("play") ? sharedPreferences.getString("playPlayListUnchecked" + "Audio", "") : ""));
		boolean isListUnchecked = !value.equals("");
		if(isListUnchecked){
			// Splits on newlines, skips blank lines and drops repeats, so "a\n\na\nb" gives
			// uncheckedItems [a, b].
			String[] lines = value.split("\n");
			HashSet hashSet = new HashSet();
			for(int i = 0; i < lines.length; i++)
			{
				if(lines[i].trim().equals("")) continue;
				if(!hashSet.contains(lines[i]))
				{
					hashSet.add(lines[i]);
					uncheckedItems.add(lines[i]);
				}
			}
		}

		value = sharedPreferences.getString("deactiveFolder_" + mode + "Audio", "");
		// The app's own external data folder is always the first entry, even when nothing is
		// stored.
		deactiveFolders.add(AppUtils.getExternalAppDataPath(this));
		if(value.equals("")) ;
		else{
			String[] lines = value.split("\n");
			for(int i = 0; i < lines.length; i++)
				deactiveFolders.add(lines[i]);
		}

		value = sharedPreferences.getString("deactiveFolderFull_" + mode + "Audio", "");
		deactiveFolderFullPaths.add(AppUtils.getExternalAppDataPath(this));
		if(value.equals("")) ;
		else{
			String[] lines = value.split("\n");
			for(int i = 0; i < lines.length; i++)
				deactiveFolderFullPaths.add(lines[i]);
		}
	}

	/**
	 * Walks every row: checked paths go into the file text, and unchecked ones are added to
	 * uncheckedItems. For rows A checked and B unchecked, the file gets "A\n" and B is added to
	 * uncheckedItems. When no row is checked it shows a toast and returns false without writing,
	 * though uncheckedItems has already been updated.
	 */
	private boolean savePlayList(String musicListName) {
		StringBuilder newPlayListBuilder = new StringBuilder();
		HashSet hashSet = new HashSet(uncheckedItems);
		for(int i = 0; i < listView.getCount(); i++){
			if(adapter.isItemChecked(i)){
				newPlayListBuilder.append(((MediaItem) adapter.getItem(i)).path);
				newPlayListBuilder.append("\n");
				if(hashSet.contains(((MediaItem) adapter.getItem(i)).path)){
					uncheckedItems.remove(((MediaItem) adapter.getItem(i)).path.trim());
					hashSet.remove(((MediaItem) adapter.getItem(i)).path.trim());
				}
			}else{
				if(!hashSet.contains(((MediaItem) adapter.getItem(i)).path)){
					uncheckedItems.add(((MediaItem) adapter.getItem(i)).path.trim());
					hashSet.add(((MediaItem) adapter.getItem(i)).path.trim());
				}
			}
		}
		String newPlayListStr = newPlayListBuilder.toString();
		if(newPlayListStr == null || newPlayListStr.equals(""))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.toast_listPlayList_noPlayList), Toast.LENGTH_LONG).show();
			return false;
		}
		return AppUtils.writeTextFile("playListAudio/" + musicListName, newPlayListBuilder.toString(), false);
	}

	/**
	 * Joins uncheckedItems with a newline after each entry, so [a, b] becomes "a\nb\n", matching
	 * the split in loadPreferences. commit writes synchronously, so the values are stored before
	 * the caller posts finishRunnable.
	 */
	private void savePreferences() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		StringBuilder uncheckedBuilder = new StringBuilder();
		for(int i = 0; i < uncheckedItems.size(); i++){
			uncheckedBuilder.append((String) uncheckedItems.get(i));
			uncheckedBuilder.append("\n");
		}
		// Only the play and sleep modes store unchecked paths; lastFilePath is stored in every
		// mode.
		if(mode.equals("sleep")) editor.putString("sleepPlayListUnchecked" + "Audio", uncheckedBuilder.toString());
		else if(mode.equals("play")) editor.putString("playPlayListUnchecked" + "Audio", uncheckedBuilder.toString());
		editor.putString("aFileMediaPath", lastFilePath);
		editor.commit();
	}

	/**
	 * Checks each row, then unchecks it if its path equals any stored unchecked path, costing rows
	 * × unchecked comparisons.
	 */
	public void syncCheckStates() {
		for(int i = 0; i < listView.getCount(); i++){
			adapter.setItemChecked(i, true);
			for(int j = 0; j < uncheckedItems.size(); j++)
				if(((MediaItem) adapter.getItem(i)).path.equals((String) uncheckedItems.get(j)))
					adapter.setItemChecked(i, false);
		}
	}

	/**
	 * Opens the folder filter screen with mode "play", kept out of the back stack.
	 */
	public void btnClick_folderFilter(View view)
	{
		Intent intent = new Intent(this, playActivity_listFolderFilter.class);
		intent.putExtra("mode", "play");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	/**
	 * Lists saved playlists in a single-choice dialog: choosing a name loads it at once, and a
	 * long press on the positive button deletes the highlighted file.
	 */
	public void btnClick_loadList(View view)
	{
		isAudio = true;
		AppUtils.exportFileList(isAudio?"playListAudio" : "playListVideo");
		// Names come from tmp/forLv.txt after exportFileList runs; an empty or missing result
		// opens no dialog.
		String[] musicListArray = AppUtils.readLines("tmp/forLv.txt");
		if (musicListArray == null || musicListArray.length < 1)
			return;
		// -1 leaves no row highlighted until the user picks one.
		selectedIndex = -1;

		View titleView = getLayoutInflater().inflate(R.layout.alertdialog_custom_title, (ViewGroup)findViewById(R.id.layout_root));
		((TextView) titleView.findViewById(R.id.title)).setText(getString(R.string.alertDialog_playList_title));

		DeletableTextAdapter alertDialogAdapter = new DeletableTextAdapter(this, musicListArray){
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view.findViewById(R.id.txt);
				// The picked row is drawn in dark yellow and the others in dark gray;
				// notifyDataSetChanged after each pick repaints them.
				if(position == selectedIndex) tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.darkYellowNoA));
				else tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.darkGrayNoA));
				return view;
			}
		};

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCustomTitle(titleView).setCustomTitle(titleView).setSingleChoiceItems(alertDialogAdapter, selectedIndex, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
				String fileName = musicListArray[which];
				loadPlayList(fileName);
				alertDialogAdapter.notifyDataSetChanged();
			}
		}).setPositiveButton(getString(R.string.alertDialog_abList_delete), null).
				setNegativeButton(getString(R.string.alertDialog_common_close), null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// getButton is used after show(), since the dialog's buttons exist only once it is shown.
		Button btnOK = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// A plain click does nothing; deleting the selected list needs a long press
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		btnOK.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long press with nothing picked does nothing but still consumes the event.
				if(musicListArray == null || selectedIndex <= -1 || selectedIndex >= musicListArray.length)
					return true;
				String musicListName = musicListArray[selectedIndex];
				// The array entry is overwritten, so the row then reads "deleted". The file is
				// removed, and refreshLoadButton may hide the load button if no saved list
				// remains.
				musicListArray[selectedIndex] = "deleted";
				String musicListPath = isAudio ? (AppUtils.getAppStoragePath() + "playListAudio/" + musicListName) : (AppUtils.getAppStoragePath() + "playListVideo/" + musicListName);
				File destFile = new File(musicListPath);
				if(destFile.exists()) destFile.delete();
				alertDialogAdapter.notifyDataSetChanged();
				refreshLoadButton();
				return true;
			}
		});
	}

	public void btnClick_ok(View view) {
		// Saves to the sleep temp file in sleep mode, else to the play one. An empty lastFilePath
		// stores no start file.
		savePlayList(mode.equals("sleep") ? "tmpLastList_sleep.txt" : "tmpLastList_play.txt");
		// Clearing lastFilePath before savePreferences stores an empty start path.
		lastFilePath = "";

		// Raises the files-changed flag, which is also set on a row tap.
		FlagUtils.setFlag(activity, "flagLoadFilesChanged", true);
		savePreferences();

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.show();
		// finish runs on a later pass of the message loop, after the spinner has been shown.
		handler.postDelayed(finishRunnable, 0L);
	}

	/**
	 * Asks for a name, replaces any text after the last dot with ".txt" and saves the checked rows
	 * under it.
	 */
	public void btnClick_saveList(View view) {
		final EditText nameInput = new EditText(this);
		new AlertDialog.Builder(this).setTitle(getString(R.string.alertDialog_listPlayList_playListNameTitle)).setView(nameInput)
				.setPositiveButton(getString(R.string.alertDialog_listPlayList_playListNameOk), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String musicListName = nameInput.getText().toString();
						int dotPos = musicListName.lastIndexOf('.');
						// "mix.m3u" becomes "mix.txt", "a.b.c" becomes "a.b.txt", "mix" becomes
						// "mix.txt" and an empty name becomes ".txt".
						musicListName = (dotPos != -1) ? musicListName.substring(0, dotPos) + ".txt" : musicListName + ".txt";
						if(savePlayList(musicListName)){
							Toast.makeText(getApplicationContext(), getString(R.string.toast_listPlayList_save), Toast.LENGTH_SHORT).show();
							loadListButton.setVisibility(View.VISIBLE);
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.toast_listPlayList_noSave), Toast.LENGTH_SHORT).show();
						}
					}
			  }).
				setNegativeButton(getString(R.string.alertDialog_listPlayList_playListNameCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	/**
	 * Sets every row to the toggle's new state; uncheckedItems changes only when a list is saved.
	 */
	public void togClick_alllist(View view)
	{
		if (((ToggleButton)view).isChecked())
			for (int i = 0; i < listView.getCount(); i++)
				adapter.setItemChecked(i, true);
		else
			for (int i = 0; i < listView.getCount(); i++)
				adapter.setItemChecked(i, false);
	}

	/**
	 * Forces the list to redraw; posted 500 ms after each adapter is set.
	 */
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
		}
	};

	/**
	 * Row highlighted in the load dialog, or -1 for none.
	 */
	private int selectedIndex = -1;
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Loads the list name returned under "key.StringData", only for RESULT_OK and request code
		// 123.
		if ((resultCode == RESULT_OK) && (requestCode == 123))
			loadPlayList(data.getExtras().getString("key.StringData"));
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list_item_single_choice_and_mediafilter);
		activity = this;
		mode = getIntent().getStringExtra("mode");

		if((progressDialog != null) && (progressDialog.isShowing())) progressDialog.dismiss();
		progressDialog = new ProgressDialog(this);

		// Runs before the query below, because deactiveFolderFullPaths has to be filled first.
		loadPreferences();

		List allList = MediaItem.queryMedia(this, isAudio, deactiveFolderFullPaths);

		// Entries from NoMediaEntry for the same folder list are appended to the queried media.
		List includedEntries = NoMediaEntry.loadExcludedEntries(deactiveFolderFullPaths);
		for(int i = 0; i < includedEntries.size(); i++)
			allList.add(MediaItem.create(((NoMediaEntry)includedEntries.get(i)).path, ((NoMediaEntry)includedEntries.get(i)).value));
		includedEntries.clear();

		Collections.sort(allList, new Comparator<MediaItem>() {
			@Override
			public int compare(MediaItem left, MediaItem right) {
				return compareByPath(left, right);
			}

			private int compareByPath(MediaItem left, MediaItem right) {
				// A null item or path compares equal to anything instead of throwing.
				if(left == null || left.path == null || right == null || right.path == null)
					return 0;
				return left.path.toString().compareTo(right.path.toString());
			}
		});

		adapter = new SongListAdapter(this, allList);

		saveListButton = (Button) findViewById(R.id.btnSaveList);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		if(adapter.isEmpty()){
			saveListButton.setVisibility(View.INVISIBLE);
			toggleButton.setVisibility(View.INVISIBLE);
		}else{
			saveListButton.setVisibility(View.VISIBLE);
			toggleButton.setVisibility(View.VISIBLE);
		}
		loadListButton = (Button) findViewById(R.id.btnLoadList);
		refreshLoadButton();
		// A toast tells the user when there is neither media to save nor a saved list to load.
		if(loadListButton.getVisibility() == View.INVISIBLE && saveListButton.getVisibility() == View.INVISIBLE)
			Toast.makeText(getApplicationContext(), getString(R.string.toast_listPlayList_noMedia), Toast.LENGTH_SHORT).show();

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tapped row is forced on, so it is in the saved list it starts from.
				if(!adapter.isItemChecked(position))
					adapter.setItemChecked(position, true);

				// Other modes save nothing, but the path, flag and preferences below are still
				// written.
				if(mode.equals("sleep")) savePlayList("tmpLastList_sleep.txt");
				else if(mode.equals("play")) savePlayList("tmpLastList_play.txt");

				lastFilePath = ((MediaItem) adapter.getItem(position)).path;
				FlagUtils.setFlag(activity, "flagLoadFilesChanged", true);
				savePreferences();

				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.show();
				handler.postDelayed(finishRunnable, 0L);
			}
		});
		handler.postDelayed(refreshRunnable, 500L);
		syncCheckStates();

		if(uncheckedItems.isEmpty())
			for(int i = 0; i < listView.getCount(); i++)
				adapter.setItemChecked(i, true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes through the same spinner-and-post path as OK, without saving, and returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.show();
			handler.postDelayed(finishRunnable, 0L);
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dismisses the spinner, asks the thumbnail loader thread to stop and drops pending finish and
	 * refresh posts. A finish still queued when the pause happens does not run.
	 */
	public void onPause()
	{
		super.onPause();
		if ((progressDialog != null) && (progressDialog.isShowing())) progressDialog.dismiss();
		if (adapter != null && adapter.thumbnail_loader_thread != null) adapter.thumbnail_loader_thread.requestStop();
		handler.removeCallbacks(finishRunnable);
		handler.removeCallbacks(refreshRunnable);
	}

	protected void onResume()
	{
		super.onResume();
		// Recomputes the load button, since the set of saved lists may change while this screen is
		// hidden.
		refreshLoadButton();
		if(loadListButton.getVisibility() == View.INVISIBLE && saveListButton.getVisibility() == View.INVISIBLE)
			Toast.makeText(getApplicationContext(), getString(R.string.toast_listPlayList_noMedia), Toast.LENGTH_SHORT).show();

		// Shows an explanation image first; once it is shown, onShow shows the explanation text.
		new ActionDialog(this) {
			@Override
			public void onShow() {
				(new ActionDialog(getActivity())).showText("4m", "center", playActivity_listPlayList.this.getString(R.string.explain029_playlist_startplaying), R.id.rlRoot, R.id.rlRoot, 20, true, 29);
			}
		}.showImage(R.id.rlRoot, R.drawable.explain028_playlist_system, R.drawable.explain028_playlist_system, false, 28);
	}

	/**
	 * Shared by OK, a row tap and Back, each posting it with no delay after showing the spinner.
	 */
	private Runnable finishRunnable = new Runnable() {
		public void run() {
			finish();
		}
	};
}
