/*
 * Tests TraActivity, which runs one action chosen by its "action" extra and then finishes. The
 * actions are a theme picker, a version info panel, a locale-dependent help page in a web view,
 * and a share chooser. start builds the activity with that extra and idles the main looper, so
 * dialogs and started intents exist before the checks. The default locale is process-wide, so it
 * is captured per instance and restored after each test to keep it from leaking into later tests.
 */
package com.galratix.SpeedChangeMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TraActivityTest {
	/**
	 * Captured when the test instance is created, which is before any test body changes it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private TraActivity start(String action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraActivity.class).putExtra("action", action);
		TraActivity activity = Robolectric.buildActivity(TraActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void colourDialogChecksTheStoredThemeStoresThePickAndFinishes() {
		// The stored theme 2 must come back as the checked row.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("iThemeId", 2).commit();
		TraActivity activity = start("actionColor");
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(8, list.getCount());
		assertEquals(2, list.getCheckedItemPosition());
		// Picking row 6 stores 6, so the stored theme id equals the row position.
		list.performItemClick(list.getChildAt(6), 6, 6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(activity).getInt("iThemeId", -1));
		// The pick alone finishes the activity; no further button is needed.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void infoShowsTheVersionAndATapFinishes() {
		TraActivity activity = start("actionInfo");
		ViewGroup root = activity.findViewById(R.id.rlRoot);
		TextView text = root.getChildAt(0).findViewById(R.id.adText);
		// The text must begin with the version label and value in parentheses and end with the
		// thanks string; the middle is not checked.
		assertTrue(text.getText().toString().startsWith("(" + activity.getString(R.string.setting_info_version) + ":1.0)"));
		assertTrue(text.getText().toString().endsWith(activity.getString(R.string.setting_thanks)));
		// The first child of the root is the panel holding the text, and tapping it finishes.
		root.getChildAt(0).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void usefulShowsThePageOfTheLocaleAndClosingFinishes() {
		// The Japanese locale selects the "-ja" page; the US locale below falls back to the page
		// with no suffix.
		Locale.setDefault(Locale.JAPAN);
		TraActivity activity = start("actionUseful");
		// The dialog fragment is found under a tag equal to DialogFragment's simple name.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getSimpleName());
		WebView web = dialog.getDialog().findViewById(R.id.web);
		assertEquals("file:///android_asset/useful-ja.html", shadowOf(web).getLastLoadedUrl());
		// Dismiss, then idle, so the dismiss callback runs and finishes the activity.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		Locale.setDefault(Locale.US);
		activity = start("actionUseful");
		dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogFragment.class.getSimpleName());
		assertEquals("file:///android_asset/useful.html", shadowOf((WebView) dialog.getDialog().findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void shareOpensTheChooserWithTheStoreLinkAndFinishes() {
		TraActivity activity = start("actionShare");
		// The chooser is the first intent started, and the actual send intent is wrapped in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.setting_share) + ":" + activity.getString(R.string.app_name),
				chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("[Android]" + activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the end of the text, the store link, is checked.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.galratix.SpeedChangeMusicPlayer"));
		assertTrue(activity.isFinishing());
	}
}
