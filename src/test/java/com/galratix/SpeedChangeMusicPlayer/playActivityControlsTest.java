/*
 * Drives playActivity's playback controls on two tones, 10 s and 0.8 s, listed in a playlist
 * written in setUp. The tests cover the A/B section loop and its saved sections, speed steps added
 * on each repeat, the sleep timer, and the rating popup. Views are found by id and clicked, and
 * PlayerHost.play advances playback by the given milliseconds. start() is separate from setUp so a
 * test can change preferences or the playlist before the activity is built.
 */
package com.galratix.SpeedChangeMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class playActivityControlsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SharedPreferences pref;
	private ActivityController<playActivity> controller;
	private playActivity activity;

	@Before
	public void setUp() throws Exception {
		File music = tmp.newFolder("music");
		PlayerHost.writeWav(music, "long.wav", 10000, 440);
		PlayerHost.writeWav(music, "short.wav", 800, 880);
		List<String> paths = PlayerHost.setUp(music);
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A rating date of -1 keeps the popup away except in the rating test, which sets its own
		// value.
		pref.edit().putString("askForRatingDate", "-1").commit();
		PlayerHost.writePlayList(paths, paths.get(0));
	}

	private void start() {
		controller = Robolectric.buildActivity(playActivity.class).setup();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int position() {
		return ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress();
	}

	// A at 3 s, B at 6 s on the paused track.
	private void markAB() {
		// Each 3 s step from 0 puts A at 3000 ms and B at 6000 ms.
		click(R.id.btnForward3s);
		click(R.id.btnA);
		click(R.id.btnForward3s);
		click(R.id.btnB);
	}

	@Test
	public void abLoopReturnsToA() throws Exception {
		start();
		markAB();
		assertEquals("A 00:03", text(R.id.txA));
		assertEquals("B 00:06", text(R.id.txB));
		click(R.id.btnBack1s);
		click(R.id.togPlayPause);
		// From 5 s, B is reached after 1 s and play jumps back to A at 3 s, then runs about 0.6 s
		// more, so the position falls between 3000 and 5000.
		PlayerHost.play(1600);
		int pos = position();
		assertTrue("back at A: " + pos, pos >= 3000 && pos < 5000);
		click(R.id.btnClear);
		// Clear restores B's default label.
		assertEquals(activity.getString(R.string.play_txB), text(R.id.txB));
	}

	@Test
	public void savedSectionLoadsBackThroughTheList() throws Exception {
		start();
		markAB();
		click(R.id.btnSaveAB);
		click(R.id.btnClear);
		click(R.id.btnLoadAB);

		Intent listIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(UtilActivity_file2lv.class.getName(), listIntent.getComponent().getClassName());
		// The saved section is offered as a list line starting with the A and B times in
		// milliseconds.
		assertTrue(AppUtils.readLines("tmp/forLv.txt")[0].startsWith("3000 |@| 6000 |@| "));
		Activity list = Robolectric.buildActivity(UtilActivity_file2lv.class, listIntent).setup().get();
		ListView listView = list.findViewById(R.id.listView);
		listView.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		// The list's result is handed back as if it returned, which loads the section again.
		shadowOf(activity).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("A 00:03", text(R.id.txA));
		assertEquals("B 00:06", text(R.id.txB));
		controller.pause();
		// The counter is written on pause, so one save gives 1.
		assertEquals(1, pref.getInt("memoCounter", 0));
	}

	@Test
	public void speedUpUpAddsOnEachRepeatUntilKept() throws Exception {
		// Only the short tone, with no start file.
		PlayerHost.writePlayList(Arrays.asList(new File(tmp.getRoot(), "music/short.wav").getAbsolutePath()), "");
		start();
		((ToggleButton4states) activity.findViewById(R.id.btnRepeat)).setState(1);
		click(R.id.btnSpeedupup01);
		assertEquals("+0.10", text(R.id.txSpeedKeepOrUp));
		click(R.id.togPlayPause);
		// 1.2 s passes the 0.8 s end once, so the armed +0.10 raises 1.00 to 1.10.
		PlayerHost.play(1200);
		assertEquals("1.10", text(R.id.txSpeed));
		click(R.id.btnSpeedupup01);
		// A second press disarms the step, so the next repeat keeps 1.10.
		assertEquals(activity.getString(R.string.play_txSpeedKeepOrUp), text(R.id.txSpeedKeepOrUp));
		PlayerHost.play(1200);
		assertEquals("1.10", text(R.id.txSpeed));
		click(R.id.btnSpeedupupMax);
		assertEquals("4.00", text(R.id.txSpeed));
		assertEquals("Max 4.00", text(R.id.txSpeedMax));
	}

	@Test
	public void timerPausesPlaybackOnceAtZero() throws Exception {
		// Seeded before start so the activity reads this timer value.
		pref.edit().putString("iTimerAudio", "2").commit();
		start();
		click(R.id.togPlayPause);
		click(R.id.txtTimer);
		assertEquals("00:00:01", text(R.id.txtTimer));
		PlayerHost.play(2200);
		assertEquals("00:00:00", text(R.id.txtTimer));
		// At zero the timer stops playback.
		assertFalse(((ToggleButton) activity.findViewById(R.id.togPlayPause)).isChecked());
		click(R.id.togPlayPause);
		PlayerHost.play(1500);
		// Playing again for 1.5 s stays playing, so the timer pauses only once.
		assertTrue(((ToggleButton) activity.findViewById(R.id.togPlayPause)).isChecked());
	}

	private PopupWindow ratingShownOnStart(String lastAsked) {
		// Taken before start so the same popup object afterwards means no new popup opened.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pref.edit().putString("askForRatingDate", lastAsked).commit();
		start();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == before ? null : popup;
	}

	private static String daysAgo(int days) {
		// The long literal keeps days times 86400000 from overflowing int, which would happen from
		// 25 days on.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	private void answer(PopupWindow popup, int buttonId) {
		popup.getContentView().findViewById(buttonId).performClick();
	}

	@Test
	public void ratingPromptAnswersAndDaysRule() {
		assertEquals(null, ratingShownOnStart(daysAgo(9)));
		// Nine days gives no popup and ten days shows one, so the wait is ten days.
		PopupWindow popup = ratingShownOnStart(daysAgo(10));
		assertTrue(popup.isShowing());
		answer(popup, R.id.bLater);
		assertEquals(AppUtils.getDateString(), pref.getString("askForRatingDate", ""));

		// Each answer below restarts the activity with the same stored value so the popup opens
		// again.
		answer(popup = ratingShownOnStart("10"), R.id.bNo);
		// No stores -1.
		assertEquals("-1", pref.getString("askForRatingDate", ""));

		answer(popup = ratingShownOnStart("10"), R.id.bMail);
		// Mail stores today's date and starts a mailto intent whose subject is the URI-encoded app
		// name.
		assertEquals(AppUtils.getDateString(), pref.getString("askForRatingDate", ""));
		assertEquals("mailto:support@example.com?subject=" + Uri.encode(activity.getString(R.string.app_name)) + "&body=",
				shadowOf(activity).getNextStartedActivity().getDataString());

		answer(popup = ratingShownOnStart("10"), R.id.bYes);
		View second = popup.getContentView().findViewById(R.id.tbl2);
		// Yes reveals the second panel instead of closing.
		assertEquals(View.VISIBLE, second.getVisibility());
		answer(popup, R.id.bYes2);
		// The second Yes stores -1, opens the store page and closes the popup.
		assertEquals("-1", pref.getString("askForRatingDate", ""));
		assertEquals("https://play.google.com/store/apps/details?id=com.galratix.SpeedChangeMusicPlayer",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(popup.isShowing());
	}
}
