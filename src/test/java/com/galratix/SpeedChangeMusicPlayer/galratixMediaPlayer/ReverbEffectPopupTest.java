/*
 * Starts playActivity on a five-second one-file playlist and drives its effect controls by
 * clicking views. Each check then reads the native state line or the saved preferences. setUp
 * writes the tone into a temporary music folder, registers it through PlayerHost, saves a playlist
 * that starts at its first file, and launches the activity. Popups are found as Robolectric's
 * latest popup window, so each lookup must follow the click that opened it.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galratix.SpeedChangeMusicPlayer.PlayerHost;
import com.galratix.SpeedChangeMusicPlayer.R;
import com.galratix.SpeedChangeMusicPlayer.playActivity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.util.AppUtils;

/** The main screen's effects, volume, stereo, skip silence and bass/voice, as the native stand-in receives them. */
@RunWith(RobolectricTestRunner.class)
public class ReverbEffectPopupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SharedPreferences pref;
	private ActivityController<playActivity> controller;
	private playActivity activity;

	@Before
	public void setUp() throws Exception {
		File music = tmp.newFolder("music");
		PlayerHost.writeWav(music, "a.wav", 5000, 440);
		List<String> paths = PlayerHost.setUp(music);
		pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The rating date of -1 keeps the rating popup from taking the latest-popup slot; the 5 s
		// silent pause shows up as 5000 in the skip state.
		pref.edit().putString("askForRatingDate", "-1").putString("silentPauseTimeSecAudio", "5").commit();
		PlayerHost.writePlayList(paths, paths.get(0));
		controller = Robolectric.buildActivity(playActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * A plain substring match, so callers add a following space or the next key to avoid matching
	 * a prefix such as pitch=10.
	 */
	private static boolean state(String part) {
		return NativePlayerState.naState().contains(part);
	}

	private PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	@Test
	public void skipSilenceAndBassVoiceReachTheNativePlayer() {
		click(activity.getWindow().getDecorView(), R.id.togSkipSilence);
		// Turning skip silence on sends flag 1 with the 5 s pause as 5000 ms; the message prints
		// the whole state line if the check fails.
		assertTrue(NativePlayerState.naState(), state("skip=1,5000"));
		click(activity.getWindow().getDecorView(), R.id.togBassVoice);
		assertTrue(state("bass=1"));
		click(activity.getWindow().getDecorView(), R.id.togSkipSilence);
		// Turning it off sends 0 but keeps 5000, and bass stays 1, so bass is listed before skip.
		assertTrue(state("bass=1 skip=0,5000"));
	}

	@Test
	public void equalizerStepsPresetsDefaultAndReverbReachThePlayerAndAreSaved() {
		click(activity.getWindow().getDecorView(), R.id.display);
		PopupWindow chooser = latestPopup();
		assertTrue(chooser.isShowing());

		click(chooser.getContentView(), R.id.btnPopupEqualizer);
		PopupWindow eq = latestPopup();
		View eqView = eq.getContentView();
		// a touch released without a drag keeps the value
		SeekBar pitch = eqView.findViewById(R.id.sekPitch);
		// A press and release with no progress change in between, which must leave the label at
		// 0st.
		shadowOf(pitch).getOnSeekBarChangeListener().onStartTrackingTouch(pitch);
		shadowOf(pitch).getOnSeekBarChangeListener().onStopTrackingTouch(pitch);
		assertEquals("0st", ((TextView) eqView.findViewById(R.id.txtStatePitch)).getText().toString());
		click(eqView, R.id.btnPlus60Hz);
		// The 60 Hz step raises the first of the five bands by one.
		assertTrue(NativePlayerState.naState(), state("eq=1,0,0,0,0"));
		click(eqView, R.id.btnPlusPitch);
		assertTrue(state("pitch=1 "));
		click(eqView, R.id.btnVoiceUp);
		// The voice preset replaces all five bands, overwriting the earlier 60 Hz step, and leaves
		// left/right at 0,0.
		assertTrue(state("eq=-2,0,5,5,-2 lr=0,0"));
		assertEquals("5dB", ((TextView) eqView.findViewById(R.id.txtState910Hz)).getText().toString());
		click(eqView, R.id.btnClose);
		assertFalse(eq.isShowing());
		// Closing saves the bands and pitch: the fourth band's 5 and the pitch step of 1.
		assertEquals(5, pref.getInt("sekState3600Hz", 0));
		assertEquals(1, pref.getInt("sekStatePitch", 0));

		click(chooser.getContentView(), R.id.btnPopupEqualizer);
		eq = latestPopup();
		click(eq.getContentView(), R.id.btnDefault);
		// Default zeroes pitch and every band on the player.
		assertTrue(state("pitch=0 eq=0,0,0,0,0"));
		eq.dismiss();
		// The fallback of 1 shows that a 0 was actually stored when the popup was dismissed.
		assertEquals(0, pref.getInt("sekState3600Hz", 1));

		click(chooser.getContentView(), R.id.btnPopupReverb);
		PopupWindow reverb = latestPopup();
		ListView list = reverb.getContentView().findViewById(R.id.listView);
		// Choosing the second reverb entry copies its impulse file into internal storage; a length
		// over the standard 44-byte WAV header shows that samples were written.
		list.performItemClick(null, 1, 1);
		String wav = AppUtils.getInternalFilesPath() + "WavForReverb/stalbans_a_mono_s16le_s32768.wav";
		assertTrue(new File(wav).length() > 44);
		assertTrue(NativePlayerState.naState(), state("reverb=" + wav + ",1,0.2"));
		reverb.dismiss();
		assertEquals("stalbans_a_mono_s16le_s32768.wav", pref.getString("wavName", ""));
		// Dismissing the reverb popup stores the chosen file name and the list position 1.
		assertEquals(1, pref.getInt("lenReverb", 0));
	}

	@Test
	public void volumeAndStereoControlsOnTheMainScreen() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The volume is set behind the activity's back, so pause and resume make it read the
		// stream volume again.
		controller.pause().resume();
		View root = activity.findViewById(R.id.rlRoot);
		click(root, R.id.btnPlusVolume);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("6", ((TextView) root.findViewById(R.id.txtStateSekVolume)).getText().toString());

		// Destroyed before the right channel is seeded, so the rebuilt activity starts with R at
		// 10.
		controller.pause().stop().destroy();
		pref.edit().putInt("sekStateR", 10).commit();
		controller = Robolectric.buildActivity(playActivity.class).setup();
		activity = controller.get();
		root = activity.findViewById(R.id.rlRoot);
		click(root, R.id.btnMinusL);
		click(root, R.id.btnPlusR);
		// Minus on L moves 0 to -1, while plus on R at 10 leaves it at 10.
		assertTrue(NativePlayerState.naState(), state("lr=-1,10"));
		assertEquals("-1dB", ((TextView) root.findViewById(R.id.txtStateSekL)).getText().toString());
		controller.pause();
		// Channel values are written when the activity pauses.
		assertEquals(-1, pref.getInt("sekStateL", 0));
		assertEquals(10, pref.getInt("sekStateR", 0));
	}

	// The equalizer is taller than the default 470 dp screen: Close is reached by scrolling to it.
	@Test
	public void equalizerCloseScrollsIntoTheWindowAndCloses() {
		click(activity.getWindow().getDecorView(), R.id.display);
		click(latestPopup().getContentView(), R.id.btnPopupEqualizer);
		PopupWindow eq = latestPopup();
		// Layout must run before Close has a size to request.
		ShadowLooper.idleMainLooper();
		View close = eq.getContentView().findViewById(R.id.btnClose);
		// With immediate set, the scrolling parent jumps straight to Close instead of animating.
		close.requestRectangleOnScreen(new Rect(0, 0, close.getWidth(), close.getHeight()), true);
		ShadowLooper.idleMainLooper();
		Rect shown = new Rect();
		assertTrue(close.getGlobalVisibleRect(shown));
		// The whole button shows, and its bottom lies inside the popup's root window.
		assertEquals(close.getHeight(), shown.height());
		assertTrue(shown.bottom <= eq.getContentView().getRootView().getHeight());
		close.performClick();
		assertFalse(eq.isShowing());
	}
}
