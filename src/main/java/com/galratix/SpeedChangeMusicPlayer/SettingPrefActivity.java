/*
 * Shows the settings screen inside a PreferenceFragment and sends the activity's preference
 * lookups to that fragment. onCreate installs the fragment, whose own onCreate stores itself in
 * the static currentFragment and calls initPreferences; that method loads the XML, registers a
 * shared-preference listener and posts prefsSetupTask. The task polls every 100 ms until the
 * preferences exist, then attaches click handlers that open other screens, a browser, a mail app,
 * the consent flow or the document pickers, and finally schedules summaryUpdateTask. Backup picks
 * return through onActivityResult, which zips or unzips four app storage directories against the
 * chosen document.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.util.AppUtils;
import app.util.ZipUtils;
import consent.ConsentManager;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SettingPrefActivity extends PreferenceActivity {

	/**
	 * Request codes that tell the two document-picker results apart in onActivityResult; they only
	 * need to differ from each other.
	 */
	private static final int REQUEST_BACKUP_CREATE = 777;
	private static final int REQUEST_BACKUP_LOAD = 778;

	private PreferenceScreen colorScreen;
	private PreferenceScreen usefulScreen;
	private PreferenceScreen noAdsScreen;
	private PreferenceScreen reviewScreen;
	private PreferenceScreen mailScreen;
	private PreferenceScreen shareScreen;
	private PreferenceScreen infoScreen;
	private PreferenceScreen privacyScreen;
	private PreferenceScreen resetConsentScreen;
	private PreferenceScreen backupSaveScreen;
	private PreferenceScreen backupLoadScreen;
	private EditTextPreference silentPausePref;

	private int defaultWidth = 320;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
	private Context context;
	PreferencesFragment prefsFragment;
	/**
	 * Static so the fragment can publish itself before initPreferences runs; it stays null until a
	 * PreferencesFragment is created, so addPreferencesFromResource and findPreference throw
	 * NullPointerException if called earlier.
	 */
	public static PreferencesFragment currentFragment;
	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity and both
	 * tasks run on that thread.
	 */
	private Handler handler = new Handler();
	// Waits until the fragment's preferences exist, then wires up their click handlers
	private Runnable prefsSetupTask = new Runnable() {

		@Override
		public void run() {
			noAdsScreen = (PreferenceScreen) findPreference("noads");
			// Only the "noads" key is polled; once it resolves, every later lookup in this run
			// assumes its key is present too.
			if (noAdsScreen == null) {
				handler.postDelayed(this, 100);
				return;
			}
			noAdsScreen = (PreferenceScreen) findPreference("noads");
			noAdsScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent myIntent = new Intent(getApplication(), billingActivity.class);
					SettingPrefActivity.this.startActivity(myIntent);

					return true;
				}
			});

			colorScreen = (PreferenceScreen) findPreference("color");
			colorScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent myIntent = new Intent(getApplication(), TraActivity.class);
					// TraActivity reads the "action" extra in onCreate and opens the matching
					// dialog, here the colour theme list.
					myIntent.putExtra("action", "actionColor");
					SettingPrefActivity.this.startActivity(myIntent);
					return true;
				}
			});
			usefulScreen = (PreferenceScreen) findPreference("useful");
			usefulScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent myIntent = new Intent(getApplication(), TraActivity.class);
					myIntent.putExtra("action", "actionUseful");
					SettingPrefActivity.this.startActivity(myIntent);
					return true;
				}
			});
			reviewScreen = (PreferenceScreen) findPreference("review");
			reviewScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galratix.SpeedChangeMusicPlayer"));
						startActivity(intent);
						return true;
					}

				}
			});
			mailScreen = (PreferenceScreen) findPreference("mail");
			mailScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent();
					// ACTION_SENDTO with a mailto URI is answered only by mail apps; the subject
					// is prefilled with the app name and the body is empty.
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:support" + "@" + "example.com"));
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					intent.putExtra(Intent.EXTRA_TEXT, "");
					startActivity(intent);

					return true;
				}
			});

			shareScreen = (PreferenceScreen) findPreference("share");
			shareScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent myIntent = new Intent(getApplication(), TraActivity.class);
					myIntent.putExtra("action", "actionShare");
					SettingPrefActivity.this.startActivity(myIntent);
					return true;
				}
			});
			infoScreen = (PreferenceScreen) findPreference("info");
			infoScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent myIntent = new Intent(getApplication(), TraActivity.class);
					myIntent.putExtra("action", "actionInfo");
					SettingPrefActivity.this.startActivity(myIntent);
					return true;
				}
			});
			privacyScreen = (PreferenceScreen) findPreference("privacyPolicy");
			privacyScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://policy.example/privacy-policy"));
						startActivity(intent);
						return true;
					}
				}
			});

			silentPausePref = (EditTextPreference) findPreference("silentPauseTimeSecAudio");
			backupSaveScreen = (PreferenceScreen) findPreference("backupSave");
			backupSaveScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startBackupCreate();
					return true;
				}
			});
			backupLoadScreen = (PreferenceScreen) findPreference("backupLoad");
			backupLoadScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					startBackupRestore();
					return true;
				}
			});
			// With the isNoAds flag set and ConsentManager debug mode off, the reset-consent entry
			// is taken out of the privacy category, so it never shows.
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNoAds", false)
					&& !ConsentManager.isDebugEnabled()) {

				resetConsentScreen = (PreferenceScreen) findPreference("resetAdsConsent");
				PreferenceCategory categoryPrivacy = (PreferenceCategory) findPreference("categoryPrivacy");
				categoryPrivacy.removePreference(resetConsentScreen);
			} else {

				// Otherwise the consent status decides: UNKNOWN leaves nothing to reset, and every
				// other status keeps the entry and gives it a click handler.
				switch (ConsentInformation.getInstance(context).getConsentStatus()) {
					case UNKNOWN:
						resetConsentScreen = (PreferenceScreen) findPreference("resetAdsConsent");
						PreferenceCategory categoryPrivacy = (PreferenceCategory) findPreference("categoryPrivacy");
						categoryPrivacy.removePreference(resetConsentScreen);
						break;
					case NON_PERSONALIZED:
					case PERSONALIZED:
                    default:
						resetConsentScreen = (PreferenceScreen) findPreference("resetAdsConsent");
						resetConsentScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								{
									// The status is set back to UNKNOWN first, and a new
									// ConsentManager then calls requestConsent.
									ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN);
									new ConsentManager(context).requestConsent();

									return true;
								}
							}
						});
						break;
				}
			}

			// Runs once after the handlers are attached, so the summary is filled even if no
			// preference has changed yet.
			scheduleSummaryUpdate();
		}
	};
	private Runnable summaryUpdateTask = new Runnable() {

		@Override
		public void run() {
			EditTextPreference silentPausePref = (EditTextPreference) findPreference("silentPauseTimeSecAudio");

			if (silentPausePref == null) {
				handler.postDelayed(this, 100);
				return;
			}
			silentPausePref = (EditTextPreference) findPreference("silentPauseTimeSecAudio");
			// The summary mirrors the stored text; the change listener reposts this task, so an
			// edit shows up in the summary.
			silentPausePref.setSummary(silentPausePref.getText());
		}
	};

	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		currentFragment.addPreferencesFromResource(preferencesResId);
	}

	@Override
	public Preference findPreference(CharSequence key) {
		return currentFragment.findPreference(key);
	}

	/**
	 * Called from PreferencesFragment.onCreate after currentFragment is set; it assigns context,
	 * which prefsSetupTask later uses.
	 */
	private void initPreferences() {

		context = this;
		addPreferencesFromResource(R.xml.preference);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Kept in a field so onDestroy can unregister the same instance; SharedPreferences holds
		// listeners only weakly, so the field also keeps it alive.
		prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
				// Any key change, not only the silent-pause one, reschedules the summary refresh.
				scheduleSummaryUpdate();
			}

		};
		sharedPrefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
		schedulePrefsSetup();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Cancelled pickers and results without a URI are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_BACKUP_CREATE) {
				// A successful pick can still have no data URI; in that case nothing is written.
				if (resultData.getData() != null) {

					writeBackup(resultData.getData());
				}
			} else if (requestCode == REQUEST_BACKUP_LOAD) {

				if (resultData.getData() != null) {
					restoreBackup(resultData.getData());
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefsFragment = new PreferencesFragment();
		// Putting the fragment in android.R.id.content starts its onCreate, which in turn sets up
		// the preferences.
		getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops any pending setup poll or summary update; onResume posts neither again.
		handler.removeCallbacks(summaryUpdateTask);
		handler.removeCallbacks(prefsSetupTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// sharedPrefs is assigned only in initPreferences, so it stays null if the fragment never
		// got created.
		if (sharedPrefs != null) sharedPrefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
	}

	private void onSettingsRefresh() {

	}

	private void restoreBackup(Uri uri) {
		// Keys are top-level names in the zip and values are target directories, so each archived
		// folder is unpacked into the matching directory that writeBackup archives.
		String appStoragePath = AppUtils.getAppStoragePath();
		Map<String, String> targetDirMap = new HashMap<>();
		targetDirMap.put("tmp", appStoragePath + "tmp");
		targetDirMap.put("memoAudio", appStoragePath + "memoAudio");
		targetDirMap.put("playListAudio", appStoragePath + "playListAudio");
		targetDirMap.put("playListAudioPick", appStoragePath + "playListAudioPick");
		try {
			// Any exception from extraction shows the invalid-file toast in place of the success
			// toast.
			ZipUtils.extractZipRemapped(this, uri, targetDirMap);
			Toast.makeText(getApplicationContext(), getString(R.string.toast_play_success), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.toast_play_invalidFile), Toast.LENGTH_SHORT).show();
		}
	}

	private void scheduleSummaryUpdate() {
		onSettingsRefresh();
		// Removing before posting leaves at most one pending update, so several changes in one
		// message loop pass give one refresh.
		handler.removeCallbacks(summaryUpdateTask);
		handler.postDelayed(summaryUpdateTask, 0);
	}

	private void schedulePrefsSetup() {

		handler.removeCallbacks(prefsSetupTask);
		// Same remove-then-post pattern as scheduleSummaryUpdate, so repeated calls queue a single
		// setup run.
		handler.postDelayed(prefsSetupTask, 0);
	}

	private void startBackupRestore() {

		Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, AppUtils.getDocumentsAppPath());
		startActivityForResult(i, REQUEST_BACKUP_LOAD);
	}

	/**
	 * Zips the four app storage directories into the chosen document. Paths are appStoragePath
	 * plus a bare name, so appStoragePath is expected to end with a separator. A failure shows the
	 * invalid-file toast.
	 */
	private void writeBackup(Uri uri) {
		List<File> filesList = new ArrayList<>();
		String appStoragePath = AppUtils.getAppStoragePath();
		filesList.add(new File(appStoragePath + "tmp"));
		filesList.add(new File(appStoragePath + "memoAudio"));
		filesList.add(new File(appStoragePath + "playListAudio"));
		filesList.add(new File(appStoragePath + "playListAudioPick"));
		OutputStream os = null;
		try {
			os = getContentResolver().openOutputStream(uri);
			ZipUtils.zipFiles(this, appStoragePath, filesList, uri);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.toast_play_invalidFile), Toast.LENGTH_SHORT).show();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	private void startBackupCreate() {

		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// Calendar.MONTH counts from zero, hence the +1; for March 5 the month 2 becomes "03" and
		// the name contains "-03-05_backup_SpeedChangeMusicPlayer.zip".
		String fileName = String.format(Locale.US, "%04d-%02d-%02d_backup_SpeedChangeMusicPlayer.zip", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		// CREATE_DOCUMENT offers fileName as the default title; the user may rename it before the
		// URI comes back.
		Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		i.putExtra(Intent.EXTRA_TITLE, fileName);
		i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, AppUtils.getDocumentsAppPath());
		startActivityForResult(i, REQUEST_BACKUP_CREATE);
	}

	/**
	 * Public and static so the framework can recreate it without an outer instance; it assumes its
	 * host is a SettingPrefActivity.
	 */
	public static class PreferencesFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before initPreferences, which reaches this fragment through
			// currentFragment.
			currentFragment = this;
			((SettingPrefActivity) getActivity()).initPreferences();
		}
	}
}
