/*
 * Drives the settings screen through Robolectric. Each test builds the activity and idles the main
 * looper so posted setup finishes. It then calls preference click listeners directly and inspects
 * the intent the activity started. The tests cover the mapping from entry to intent, survival
 * across recreation, and a backup and restore round trip fed back through receiveResult. They also
 * cover when the ad-consent reset entry exists. Storage is marked mounted before every test so the
 * app's storage path can be used.
 */
package com.galratix.SpeedChangeMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingPrefActivityTest {
	/**
	 * Each of these folders gets a file whose text is the folder's own name, so a restore can be
	 * checked by content.
	 */
	private static final String[] FOLDERS = {"tmp", "memoAudio", "playListAudio", "playListAudioPick"};

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Idling runs work posted during creation, so preferences and their listeners exist before any
	 * lookup.
	 */
	private SettingPrefActivity open() {
		SettingPrefActivity activity = Robolectric.buildActivity(SettingPrefActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Calls the listener instead of a UI tap and requires it to report the click as handled.
	 * getNextStartedActivity consumes the intent, so each call sees only the intent its own click
	 * started, or null.
	 */
	private Intent click(SettingPrefActivity activity, String key) {
		Preference pref = activity.findPreference(key);
		assertTrue(pref.getOnPreferenceClickListener().onPreferenceClick(pref));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachEntryStartsItsScreenOrIntent() {
		SettingPrefActivity activity = open();
		assertEquals(billingActivity.class.getName(), click(activity, "noads").getComponent().getClassName());
		// Each pair holds a preference key and the action extra that TraActivity must receive.
		for (String[] tra : new String[][] {{"color", "actionColor"}, {"useful", "actionUseful"},
				{"share", "actionShare"}, {"info", "actionInfo"}}) {
			Intent intent = click(activity, tra[0]);
			assertEquals(TraActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(tra[1], intent.getStringExtra("action"));
		}
		Intent review = click(activity, "review");
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.galratix.SpeedChangeMusicPlayer", review.getDataString());
		Intent mail = click(activity, "mail");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
		assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://policy.example/privacy-policy", click(activity, "privacyPolicy").getDataString());
		Intent create = click(activity, "backupSave");
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		// Only the fixed suffix of the suggested file name is checked; the prefix is free.
		assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).endsWith("_backup_SpeedChangeMusicPlayer.zip"));
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, click(activity, "backupLoad").getAction());
		// the timer length that the main screen reads is an entry of its own, default 600 s
		assertEquals("600", PreferenceManager.getDefaultSharedPreferences(activity).getString("iTimerAudio", null));
	}

	// a rotation recreates the screen: the restored fragment sets it up again
	@Test
	public void recreatedScreenKeepsItsEntries() {
		// recreate() destroys and rebuilds the activity; the click then proves the rebuilt screen
		// wired its listeners.
		SettingPrefActivity activity = Robolectric.buildActivity(SettingPrefActivity.class).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(billingActivity.class.getName(), click(activity, "noads").getComponent().getClassName());
	}

	@Test
	public void backupThenRestoreBringsTheFoldersBackAndABadFileIsRefused() throws Exception {
		SettingPrefActivity activity = open();
		// Used with plain concatenation, so the returned path must already end in a separator.
		String base = AppUtils.getAppStoragePath();
		for (String folder : FOLDERS) {
			new File(base + folder).mkdirs();
			Files.write(new File(base + folder, folder + ".txt").toPath(), folder.getBytes(StandardCharsets.UTF_8));
		}
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup.zip");
		Intent create = click(activity, "backupSave");
		// Hands the cache-dir file back as if the document picker had returned it, so the backup
		// is written there.
		shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
		assertTrue(zip.length() > 0);

		// Only the files are deleted, not the folders, so the restore itself must bring the
		// content back.
		for (String folder : FOLDERS) {
			new File(base + folder, folder + ".txt").delete();
		}
		Intent load = click(activity, "backupLoad");
		shadowOf(activity).receiveResult(load, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
		for (String folder : FOLDERS) {
			assertEquals(folder, new String(Files.readAllBytes(new File(base + folder, folder + ".txt").toPath()), StandardCharsets.UTF_8));
		}
		assertEquals(activity.getString(R.string.toast_play_success), ShadowToast.getTextOfLatestToast());

		// a backup cut short: the entry's data ends early
		File bad = new File(zip.getParent(), "bad.zip");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			// The same load request is replayed with the truncated copy; refusal shows as the
			// invalid-file toast.
			out.write(Arrays.copyOf(Files.readAllBytes(zip.toPath()), 40));
		}
		shadowOf(activity).receiveResult(load, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
		assertEquals(activity.getString(R.string.toast_play_invalidFile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetConsentEntryOnlyForAdUsersWithARecordedStatus() {
		// The consent object is shared per context, so a status set here is what the screen reads
		// when it is built.
		ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
		// no recorded status (UNKNOWN): no entry
		assertNull(open().findPreference("resetAdsConsent"));

		// The status is set before open(), because whether the entry exists is decided when the
		// screen is built.
		consent.setConsentStatus(ConsentStatus.PERSONALIZED);
		SettingPrefActivity activity = open();
		Preference reset = activity.findPreference("resetAdsConsent");
		assertNotNull(reset);
		// Outside the debug EEA geography the click only clears the status to UNKNOWN.
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		assertEquals(ConsentStatus.UNKNOWN, consent.getConsentStatus());
		// in the EEA the reset asks again: the form's choice is recorded
		consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());

		// no-ads users never see it, whatever the status
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isNoAds", true).commit();
		assertNull(open().findPreference("resetAdsConsent"));
	}
}
