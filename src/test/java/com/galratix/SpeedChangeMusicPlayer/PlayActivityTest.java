/*
 * Runs playActivity over three generated tones. start() stores the player type and theme and
 * writes the playlist before the activity is built, so each test chooses its engine, look and
 * first track before onCreate. Because the tracks last 1, 2 and 3 seconds, txSeekEndTime shows
 * which track is loaded. Time advances through PlayerHost.play, or through the looper's clock when
 * type 0 is used.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.galratix.SpeedChangeMusicPlayer.galratixService.BroadcastReceiverMediaButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context app = RuntimeEnvironment.getApplication();
	private List<String> paths;
	private ActivityController<playActivity> controller;
	private playActivity activity;

	// Three tones of 1, 2 and 3 seconds; their lengths tell the tracks apart on txSeekEndTime.
	@Before
	public void setUp() throws Exception {
		File dir = tmp.newFolder("music");
		for (int i = 1; i <= 3; i++) PlayerHost.writeWav(dir, "t" + i + ".wav", 1000 * i, 220 * i);
		paths = PlayerHost.setUp(dir);
	}

	/**
	 * This order matters because setup() runs the activity's creation and resume, which pick up
	 * these preferences and the playlist.
	 */
	private void start(int playerType, int themeId, int startTrack) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("iPlayerType", playerType).putInt("iThemeId", themeId).commit();
		PlayerHost.writePlayList(paths, paths.get(startTrack));
		controller = Robolectric.buildActivity(playActivity.class).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean playing() {
		return ((ToggleButton) activity.findViewById(R.id.togPlayPause)).isChecked();
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++) activity.findViewById(id).performClick();
	}

	/**
	 * Returns the resource id the view's background was loaded from, so theme images can be
	 * identified without comparing pixels.
	 */
	private static int resId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void startPlaysTheListedStartFileAndTheTimeMoves() throws Exception {
		// Track index 1 is the 2-second tone, so 00:02 shows before anything plays. After 1.2 s of
		// playback the elapsed time reads 00:01, because whole seconds are truncated.
		start(2, 0, 1);
		assertEquals("00:02", text(R.id.txSeekEndTime));
		assertEquals("00:00", text(R.id.txSeekStartTime));
		assertFalse(playing());
		click(R.id.togPlayPause, 1);
		assertTrue(playing());
		PlayerHost.play(1200);
		assertEquals("00:01", text(R.id.txSeekStartTime));
		click(R.id.togPlayPause, 1);
		assertFalse(playing());
	}

	// the player cannot open the file: the screen says so and does not show it playing
	@Test
	public void aTrackThePlayerCannotOpenIsReported() {
		// Registering an IOException for track 1's data source makes the shadow player fail when
		// it opens that file.
		ShadowMediaPlayer.addException(DataSource.toDataSource(paths.get(1)), new IOException("gone"));
		start(1, 0, 1);
		click(R.id.togPlayPause, 1);
		assertFalse(playing());
		assertEquals(activity.getString(R.string.toast_play_invalidFile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotationKeepsTheTrackPlaying() throws Exception {
		start(2, 0, 2);
		click(R.id.togPlayPause, 1);
		PlayerHost.play(1200);
		// Landscape orientation with width and height swapped stands for a rotation.
		// configurationChange recreates the screen, so activity is read again, and playback must
		// carry on from 1.2 s to 2.4 s, shown as 00:02.
		Configuration rotated = new Configuration(activity.getResources().getConfiguration());
		rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
		rotated.screenWidthDp = activity.getResources().getConfiguration().screenHeightDp;
		rotated.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
		activity = controller.configurationChange(rotated).get();
		PlayerHost.play(1200);
		assertTrue(playing());
		assertEquals("00:02", text(R.id.txSeekStartTime));
	}

	@Test
	public void themeChangeRecreatesTheScreenWithTheToggleShowingThePlayer() throws Exception {
		start(2, 0, 2);
		click(R.id.togPlayPause, 1);
		// Theme 7 is stored while the screen is running. Pausing and resuming must recreate the
		// screen with the black root. The new screen stays stopped at 00:00 even after 1.2 s of
		// PlayerHost time.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("iThemeId", 7).commit();
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		activity = controller.get();
		PlayerHost.play(1200);
		assertEquals(ContextCompat.getColor(app, R.color.black), ((ColorDrawable) activity.findViewById(R.id.rlRoot).getBackground()).getColor());
		assertFalse(playing());
		assertEquals("00:00", text(R.id.txSeekStartTime));
	}

	@Test
	public void speedButtonsStepResetAndClampToTheNativeRange() {
		start(2, 0, 0);
		// Steps are 0.1 and 0.01. Forty presses of +0.1 stop at 4.00 and show the sp40 icon.
		// Twenty presses of -0.1 from 1.00 stop at the 0.10 floor, and +0.01 still works from
		// there.
		assertEquals("1.00", text(R.id.txSpeed));
		int[] buttons = { R.id.btnSpeedUp01, R.id.btnSpeedUp001, R.id.btnSpeedDown001, R.id.btnSpeedDown01 };
		String[] expected = { "1.10", "1.11", "1.10", "1.00" };
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i], 1);
			assertEquals(expected[i], text(R.id.txSpeed));
		}
		click(R.id.btnSpeedUp01, 40);
		assertEquals("4.00", text(R.id.txSpeed));
		assertEquals(R.drawable.comp_display_icon_sp40, resId(activity.findViewById(R.id.iconSpeed)));
		click(R.id.btnSpeedReset, 1);
		assertEquals("1.00", text(R.id.txSpeed));
		click(R.id.btnSpeedDown01, 20);
		assertEquals("0.10", text(R.id.txSpeed));
		click(R.id.btnSpeedUp001, 1);
		assertEquals("0.11", text(R.id.txSpeed));
	}

	@Test
	public void seekButtonsMoveThePositionWithinTheTrack() {
		start(2, 0, 2);
		// Track 2 lasts 3 s, so +3 s from 0 lands on 00:03, and backward moves stop at 0: 3-1=2,
		// 2-3 clamps to 0, 3-10 clamps to 0. The seek bar's progress is in milliseconds, 3000
		// after +3 s.
		int[] buttons = { R.id.btnForward3s, R.id.btnBack1s, R.id.btnBack3s, R.id.btnForward3s, R.id.btnBack10s };
		String[] expected = { "00:03", "00:02", "00:00", "00:03", "00:00" };
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i], 1);
			assertEquals(expected[i], text(R.id.txSeekStartTime));
		}
		click(R.id.btnForward3s, 1);
		assertEquals(3000, ((android.widget.SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
	}

	@Test
	public void themeIdsZeroAndSevenGiveTheTwoLayoutsAndTheirPlayerImages() {
		// Player type 2 with theme 0 uses metal button images and a blue display window. Type 1
		// with theme 7 uses square black images and plain color backgrounds. The first screen is
		// destroyed before the second is built.
		start(2, 0, 0);
		assertEquals(R.drawable.comp_b37_player1_btn_s_metal, resId(activity.findViewById(R.id.btnPlayer)));
		assertEquals(R.drawable.comp_b05_list_btn_s_metal, resId(activity.findViewById(R.id.btnList)));
		assertEquals(R.drawable.comp_display_window_blue, resId(activity.findViewById(R.id.display)));
		controller.pause().stop().destroy();

		start(1, 7, 0);
		assertEquals(R.drawable.comp_b37_player2_btn_s_squareblack, resId(activity.findViewById(R.id.btnPlayer)));
		assertEquals(ContextCompat.getColor(app, R.color.darkGrayNoA), ((ColorDrawable) activity.findViewById(R.id.btnList).getBackground()).getColor());
		assertEquals(ContextCompat.getColor(app, R.color.black), ((ColorDrawable) activity.findViewById(R.id.rlRoot).getBackground()).getColor());
	}

	// Runs the track at startTrack to its end on the system player, whose clock is the looper's.
	private void complete(int repeatState, int startTrack) throws Exception {
		start(0, 0, startTrack);
		((ToggleButton4states) activity.findViewById(R.id.btnRepeat)).setState(repeatState);
		click(R.id.togPlayPause, 1);
		// Track i lasts i+1 seconds, so idling that long plus 100 ms means the end-of-track
		// handling has just run when the test checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 * (startTrack + 1) + 100));
	}

	@Test
	public void repeatStatesDecideWhatFollowsTheEndOfATrack() throws Exception {
		complete(0, 2); // all: the last track wraps to the first
		assertEquals("00:01", text(R.id.txSeekEndTime));
		assertTrue(playing());
		complete(1, 1); // one: the same track again
		assertEquals("00:02", text(R.id.txSeekEndTime));
		assertTrue(playing());
		complete(2, 1); // rewind and pause
		assertEquals("00:02", text(R.id.txSeekEndTime));
		assertEquals("00:00", text(R.id.txSeekStartTime));
		assertFalse(playing());
		complete(3, 0); // no repeat: the next track plays ...
		assertEquals("00:02", text(R.id.txSeekEndTime));
		assertTrue(playing());
		complete(3, 2); // ... and after the last one playback stops
		assertEquals("00:03", text(R.id.txSeekEndTime));
		assertFalse(playing());
	}

	@Test
	public void mediaButtonKeyTogglesPlay() {
		start(2, 0, 0);
		// Key-down play/pause events are sent straight to the receiver. The looper is idled after
		// each one so queued work reaches the already-built screen before the check.
		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		new BroadcastReceiverMediaButton().onReceive(app, press);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playing());
		new BroadcastReceiverMediaButton().onReceive(app, press);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(playing());
	}

	@Test
	public void unpluggingTheHeadsetPauses() {
		start(2, 0, 0);
		click(R.id.togPlayPause, 1);
		// Plug state 1 leaves playback running, and state 0, an unplug, pauses it.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playing());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(playing());
	}

	@Test
	public void changedListIsReloadedOnResume() {
		start(2, 0, 0);
		controller.pause();
		// The new list starts on the 2-second tone. On a resume without flagLoadFilesChanged the
		// old 1-second track stays. With the flag set, the list is reloaded and the flag is
		// cleared.
		PlayerHost.writePlayList(Arrays.asList(paths.get(2), paths.get(1)), paths.get(1));
		controller.resume();
		assertEquals("00:01", text(R.id.txSeekEndTime)); // not reloaded without the flag
		controller.pause();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("flagLoadFilesChanged", true).commit();
		controller.resume();
		assertEquals("00:02", text(R.id.txSeekEndTime));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("flagLoadFilesChanged", true));
	}
}
