/*
 * Robolectric tests of the player chooser playActivity_listPlayer, of checkVitamioActivity, and of
 * how playActivity applies the returned choice. choose() starts a chooser, taps a row and pauses
 * it, and the test then reads the result code, the "key.choosePlayer" extra and the "iFlagPlayer1"
 * preference. The last test follows the whole flow. A click on btnPlayer starts the chooser and
 * its result goes back to the main screen. For one row, the main screen first starts the Vitamio
 * check and applies the new type only when that check's result is also handed back.
 */
package com.galratix.SpeedChangeMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.media.PlayerThemes;

@RunWith(RobolectricTestRunner.class)
public class playActivity_listPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * setup() takes the chooser through create, start and resume so its list rows exist, and the
	 * row's image must already have a drawable before the tap. Pausing after the click runs
	 * onPause before the caller reads the result and preferences.
	 */
	private playActivity_listPlayer choose(int row) {
		ActivityController<playActivity_listPlayer> controller = Robolectric.buildActivity(playActivity_listPlayer.class).setup();
		playActivity_listPlayer chooser = controller.get();
		ListView list = chooser.findViewById(R.id.listView);
		assertNotNull(((ImageView) list.getChildAt(row).findViewById(R.id.item_image)).getDrawable());
		list.performItemClick(list.getChildAt(row), row, row);
		controller.pause();
		return chooser;
	}

	@Test
	public void chooserReturnsTheTappedRowsTitle() {
		// Row 0 is expected to return the text of preference_listItem2_player and row 1 that of
		// preference_listItem3_player.
		int[] titles = {R.string.preference_listItem2_player, R.string.preference_listItem3_player};
		for (int row = 0; row < 2; row++) {
			playActivity_listPlayer chooser = choose(row);
			assertTrue(chooser.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
			assertEquals(chooser.getString(titles[row]), shadowOf(chooser).getResultIntent().getStringExtra("key.choosePlayer"));
			// Either row leaves "iFlagPlayer1" at 1, and the default 0 in getInt would fail here,
			// so the value was really written.
			assertEquals(1, prefs.getInt("iFlagPlayer1", 0));
		}
	}

	@Test
	public void secondPlayerRefusedAfterAFailedProbe() {
		// an earlier probe never came back
		prefs.edit().putInt("iFlagPlayer1", -1).commit();
		// With the flag at -1, row 1 is refused: the chooser stays open and shows the
		// unsupported-player toast, while a fresh chooser still accepts row 0.
		playActivity_listPlayer chooser = choose(1);
		assertFalse(chooser.isFinishing());
		assertEquals(chooser.getString(R.string.toast_listPlayer_unsupportedPlayer1), ShadowToast.getTextOfLatestToast());
		assertTrue(choose(0).isFinishing());
	}

	@Test
	public void vitamioCheckPassesAndRecordsIt() {
		ActivityController<checkVitamioActivity> controller = Robolectric.buildActivity(checkVitamioActivity.class).setup();
		// The check finishes with RESULT_OK during setup, and after its pause the flag reads 1.
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertTrue(controller.get().isFinishing());
		controller.pause();
		assertEquals(1, prefs.getInt("iFlagPlayer1", 0));
	}

	/** Runs the chooser as the main screen started it, taps row, and hands its result back. */
	private Intent chooseOnMainScreen(playActivity main, int row) {
		// Reading the next started intent gives the chooser the exact request the main screen
		// sent. After the result is handed back, whatever the main screen starts next is returned,
		// or null when it starts nothing.
		main.findViewById(R.id.btnPlayer).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		playActivity_listPlayer chooser = Robolectric.buildActivity(playActivity_listPlayer.class, request).setup().get();
		ListView list = chooser.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(row), row, row);
		shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void mainScreenSwitchesPlayerAndOpensSettingsAndManual() throws Exception {
		File dir = tmp.newFolder("music");
		PlayerHost.writeWav(dir, "a.wav", 3000, 440);
		List<String> paths = PlayerHost.setUp(dir);
		PlayerHost.writePlayList(paths, paths.get(0));
		playActivity main = Robolectric.buildActivity(playActivity.class).setup().get();
		main.findViewById(R.id.togPlayPause).performClick();
		PlayerHost.play(1200);

		// player 2 goes through the Vitamio check first
		Intent check = chooseOnMainScreen(main, 1);
		assertEquals(checkVitamioActivity.class.getName(), check.getComponent().getClassName());
		// With a default of 2, this passes while "iPlayerType" is unset or 2, so row 1 does not
		// change the type before the check answers. Once the check answers, the type is 1 and the
		// button shows getButtonDrawable(1, 0).
		assertEquals(2, prefs.getInt("iPlayerType", 2));
		checkVitamioActivity checker = Robolectric.buildActivity(checkVitamioActivity.class, check).setup().get();
		shadowOf(main).receiveResult(check, shadowOf(checker).getResultCode(), shadowOf(checker).getResultIntent());
		assertEquals(1, prefs.getInt("iPlayerType", 2));
		assertEquals(PlayerThemes.getButtonDrawable(1, 0), shadowOf(main.findViewById(R.id.btnPlayer).getBackground()).getCreatedFromResId());
		PlayerHost.play(300);
		assertTrue(((ToggleButton) main.findViewById(R.id.togPlayPause)).isChecked());
		// Playback is still on after the switch, and its start label has moved past 00:00.
		assertFalse("00:00".equals(((TextView) main.findViewById(R.id.txSeekStartTime)).getText().toString()));

		// Row 0 starts no check and sets the type to 2 at once. The default of 1 in getInt makes
		// that a proven write.
		assertNull(chooseOnMainScreen(main, 0));
		assertEquals(2, prefs.getInt("iPlayerType", 1));
		assertEquals(PlayerThemes.getButtonDrawable(0, 0), shadowOf(main.findViewById(R.id.btnPlayer).getBackground()).getCreatedFromResId());

		main.findViewById(R.id.btnMenu).performClick();
		assertEquals(SettingPrefActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnManual).performClick();
		assertEquals(manual_list.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
