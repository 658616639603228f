/*
 * Ties one MultiMediaPlayer to a playlist read from a text file and builds a fresh player whenever
 * a track is opened or the player type changes. Buttons, the seek bar, media-button messages and
 * completion callbacks all funnel into openTrack, play, pause and setSpeed. Those methods keep
 * trackLoaded, trackIndex, speed and the play toggle in step. A 200 ms ticker on the main-thread
 * handler moves the seek bar and enforces the A-B loop, and a 1 s ticker drives the sleep timer.
 * The stereo L/R values live in a ReverbEffectPopup and are written to prefs before anything
 * rereads them.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galratix.SpeedChangeMusicPlayer.galratixChooseFilesPick.Util_ActivityListFilesPick;
import com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer.MediaPlayer;
import com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer.MultiMediaPlayer;
import com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer.NativeLibDir;
import com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer.ReverbEffectPopup;
import com.galratix.SpeedChangeMusicPlayer.galratixService.BroadcastReceiverMediaButton;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import app.media.AdController;
import app.media.MemoFiles;
import app.media.PlayHistory;
import app.media.PlayerThemes;
import app.media.TimerUtil;
import app.util.AppUtils;
import consent.ConsentManager;
import paths.PathUtil;
import prefs.FlagUtils;

/**
 * The main player screen and the app's launcher. Plays the lines of
 * playListAudio/tmpLastList_play.txt, starting at pref "aFileMediaPath", with the player type kept
 * in pref "iPlayerType" (2 native = player 1, 1 Vitamio = player 2).
 */
public class playActivity extends Activity implements android.media.MediaPlayer.OnCompletionListener,
		io.vov.vitamio.MediaPlayer.OnCompletionListener, MediaPlayer.OnCompletionListener {

	/**
	 * Replaced, never reused, by every openTrack and by switchPlayer; the old player is released
	 * first.
	 */
	private MultiMediaPlayer player;
	/**
	 * Either 1 or 2, as stored under iPlayerType, and handed to every new MultiMediaPlayer.
	 */
	private int playerType;
	private int themeId;
	private int themeType;
	/**
	 * An empty array rather than null, so the length checks in the handlers and the index
	 * arithmetic hold.
	 */
	private String[] playList = new String[0];
	private int trackIndex;
	/**
	 * True only while the current player has opened and prepared playList[trackIndex]; every call
	 * that needs a prepared file checks it.
	 */
	private boolean trackLoaded;
	/**
	 * The speed the last player accepted, carried over to each new player.
	 */
	private float speed = 1f;
	/**
	 * Set while the user drags the seek bar, so the ticker does not fight the thumb.
	 */
	private boolean seekBarTracking;

	private ToggleButton togPlayPause;
	/**
	 * Its state, 0 to 3, selects what onTrackCompleted does.
	 */
	private ToggleButton4states btnRepeat;
	private SeekBar seekBar;
	private TextView txSeekStartTime;
	private TextView txSeekEndTime;
	private TextView txSpeed;
	private BroadcastReceiverMediaButton mediaButtonReceiver;

	// A-B, speed up-up, skip silence, bass/voice, volume and stereo, timer, history, rating
	private static final int REQUEST_LOAD_AB = 5;
	/**
	 * Request codes told apart in onActivityResult.
	 */
	private static final int REQUEST_CHOOSE_PLAYER = 6;
	private static final int REQUEST_CHECK_VITAMIO = 7;
	/**
	 * Milliseconds into the track; -1 means unset.
	 */
	private int pointA = -1;
	private int pointB = -1;
	/**
	 * The speed added on each repeat; 0 turns it off.
	 */
	private float speedUpUp = 0f;
	/**
	 * Set when the timer is started and cleared when its zero pauses playback, so zero pauses only
	 * once per start.
	 */
	private boolean timerRunning;
	private ToggleButton togSkipSilence;
	private ToggleButton togBassVoice;
	private ReverbEffectPopup stereo;
	private PlayHistory playHistory;
	private AdController adController;

	// Media-button and headset messages (BroadcastReceiverMediaButton) arrive here.
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("keyEvent_getKeyCode")) {
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if (player.isPlaying()) pause();
					else play();
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					play();
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
				case KeyEvent.KEYCODE_MEDIA_STOP:
				case 10000: // the headset was unplugged
					pause();
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					// Next wraps around: with 5 tracks, index 4 goes to 0, and the play state is
					// carried over.
					if (playList.length > 0) openTrack((trackIndex + 1) % playList.length, player.isPlaying());
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					// Adding the length first keeps the remainder non-negative: index 0 of 5 gives
					// (0 + 5 - 1) % 5 = 4.
					if (playList.length > 0) openTrack((trackIndex + playList.length - 1) % playList.length, player.isPlaying());
					break;
				default:
			}
		}
	};

	// Follows the playing position several times a second.
	private final Runnable ticker = new Runnable() {
		public void run() {
			// Positions are read only from a prepared player.
			if (trackLoaded) {
				int pos = player.getCurrentPosition();
				if (!seekBarTracking) seekBar.setProgress(pos);
				txSeekStartTime.setText(formatTime(pos));
			}
			// The A-B check runs on this 200 ms beat, so playback may pass B by up to about that
			// much before it returns.
			checkABLoop();
			// Reposts itself; only onDestroy's removeCallbacksAndMessages stops it.
			handler.postDelayed(this, 200);
		}
	};

	/**
	 * Posted by all three completion callbacks, so the next-track logic runs on the main thread.
	 */
	private final Runnable completion = new Runnable() {
		public void run() {
			onTrackCompleted();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.appContext = getApplicationContext();
		NativeLibDir.init(this);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		themeId = pref.getInt("iThemeId", 0);
		themeType = PlayerThemes.applyTheme(this, themeId - 1);
		playerType = pref.getInt("iPlayerType", 2);
		// Drawable index 1 marks player type 1; any other type uses 0.
		findViewById(R.id.btnPlayer).setBackgroundResource(PlayerThemes.getButtonDrawable(playerType == 1 ? 1 : 0, themeType));

		togPlayPause = (ToggleButton) findViewById(R.id.togPlayPause);
		togPlayPause.setSaveEnabled(false); // a recreated screen shows its own player's state
		btnRepeat = (ToggleButton4states) findViewById(R.id.btnRepeat);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		txSeekStartTime = (TextView) findViewById(R.id.txSeekStartTime);
		txSeekEndTime = (TextView) findViewById(R.id.txSeekEndTime);
		txSpeed = (TextView) findViewById(R.id.txSpeed);

		// Created before the setup calls below, which apply the speed to the player and read its
		// native player.
		player = new MultiMediaPlayer(this, playerType);
		setupTransport();
		setupSpeed();
		findViewById(R.id.btnBackground).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveTaskToBack(true);
			}
		});
		setupRemainingControls();
		// btnList opens the playlist screen, a long press the file picker; both write the list read on resume.
		findViewById(R.id.btnList).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(playActivity.this, playActivity_listPlayList.class).putExtra("mode", "play"));
			}
		});
		findViewById(R.id.btnList).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				startActivity(new Intent(playActivity.this, Util_ActivityListFilesPick.class));
				return true;
			}
		});
		// btnPlayer opens the player chooser, btnMenu the settings, btnManual the manual.
		findViewById(R.id.btnPlayer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(playActivity.this, playActivity_listPlayer.class), REQUEST_CHOOSE_PLAYER);
			}
		});
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(playActivity.this, SettingPrefActivity.class));
			}
		});
		findViewById(R.id.btnManual).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(playActivity.this, manual_list.class));
			}
		});
		if (!pref.getBoolean("isNoAds", false)) {
			adController = new AdController(this);
			adController.initAds();
		} else {
			// With ads turned off, a controller is created only to hide the ad view.
			new AdController(this).hideAds();
		}
		new ConsentManager(this).requestConsent();

		mediaButtonReceiver = new BroadcastReceiverMediaButton();
		// The receiver forwards key codes to this screen's handler.
		mediaButtonReceiver.setHandler(handler);
		registerReceiver(mediaButtonReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(new ComponentName(this, BroadcastReceiverMediaButton.class));

		// Cleared before the first load, so the onResume that follows onCreate does not load the
		// list a second time and start playback.
		FlagUtils.setFlag(this, "flagLoadFilesChanged", false);
		// Opens the saved track without starting it.
		loadPlayList(false);
		handler.post(ticker);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getInt("iThemeId", 0) != themeId) {
			// The return skips the rest of the method for an instance that is about to be rebuilt.
			recreate();
			return;
		}
		// A no-ads purchase made while this screen was away takes its banner down.
		if (adController != null && pref.getBoolean("isNoAds", false)) {
			adController.destroyAds();
			adController.hideAds();
			adController = null;
		}
		if (adController != null) adController.resumeAds();
		// Set by the playlist and file-pick screens after they wrote a new list.
		if (pref.getBoolean("flagLoadFilesChanged", false)) {
			FlagUtils.setFlag(this, "flagLoadFilesChanged", false);
			// A newly written list starts playing at once.
			loadPlayList(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adController != null) adController.pauseAds();
		saveStereo();
		// playHistory is set in onCreate, so it exists by the first pause.
		playHistory.recordPlayTime(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled before the result check, because onLoadABResult tests the result itself.
		if (requestCode == REQUEST_LOAD_AB) onLoadABResult(resultCode, data);
		if (resultCode != RESULT_OK) return;
		if (requestCode == REQUEST_CHOOSE_PLAYER) {
			String title = data.getStringExtra("key.choosePlayer");
			// The chooser returns an item title, which is matched against the string resources;
			// item 2 selects type 2.
			if (getString(R.string.preference_listItem2_player).equals(title)) switchPlayer(2);
			// player 2 (Vitamio) is used only once its check has come back
			else if (getString(R.string.preference_listItem3_player).equals(title))
				startActivityForResult(new Intent(this, checkVitamioActivity.class), REQUEST_CHECK_VITAMIO);
		} else if (requestCode == REQUEST_CHECK_VITAMIO) {
			// Any OK result from the check switches to type 1.
			switchPlayer(1);
		}
	}

	// Keeps the choice, shows it on btnPlayer and reopens the current track at its position in the new player.
	private void switchPlayer(int type) {
		// Picking the current type changes nothing.
		if (type == playerType) return;
		playerType = type;
		// commit writes at once, so a screen rebuilt right after reads the new type.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("iPlayerType", type).commit();
		findViewById(R.id.btnPlayer).setBackgroundResource(PlayerThemes.getButtonDrawable(type == 1 ? 1 : 0, themeType));
		// With no track loaded there is no position to carry over, so only the idle player is
		// swapped.
		if (!trackLoaded) {
			player.release();
			player = new MultiMediaPlayer(this, playerType);
			return;
		}
		// Read before openTrack releases the old player.
		int position = player.getCurrentPosition();
		// Reopening the same index keeps the A-B points, and the play state carries over.
		openTrack(trackIndex, player.isPlaying());
		// Seeks only when the new player managed to prepare the file.
		if (trackLoaded) player.seekTo(position);
	}

	@Override
	protected void onDestroy() {
		if (adController != null) adController.destroyAds();
		// Stops the ticker, the timer ticker and any posted completion or key message.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(mediaButtonReceiver);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(new ComponentName(this, BroadcastReceiverMediaButton.class));
		// Clears the receiver's shared handler only while it still points here, so a newer
		// screen's handler is not cut off.
		if (BroadcastReceiverMediaButton.handler == handler) mediaButtonReceiver.setHandler(null);
		player.release();
		super.onDestroy();
	}

	private void loadPlayList(boolean play) {
		String[] lines = AppUtils.readLines("playListAudio/tmpLastList_play.txt");
		// readLines gives null for no file and {""} for a file of blank lines.
		playList = (lines == null || lines[0].isEmpty()) ? new String[0] : lines;
		// An empty list opens no track.
		if (playList.length == 0) return;
		String startPath = PreferenceManager.getDefaultSharedPreferences(this).getString("aFileMediaPath", "");
		// indexOf gives -1 when the saved path is not in the list, and max turns that into 0, the
		// first track.
		openTrack(Math.max(0, Arrays.asList(playList).indexOf(startPath)), play);
	}

	// Each track gets a new player, since a released player cannot be given another file.
	private void openTrack(int index, boolean play) {
		// Released before a new player takes its place.
		player.release();
		// The A-B points survive only when the same track is reopened: repeat one, rewind, or a
		// player switch.
		if (index != trackIndex) clearAB();
		trackIndex = index;
		player = new MultiMediaPlayer(this, playerType);
		// A file the player cannot open or prepare is reported and not played.
		if (!player.setDataSource(playList[index]) || !player.prepare()) {
			// Marking the track unloaded keeps the ticker and the buttons away from the unprepared
			// player.
			trackLoaded = false;
			togPlayPause.setChecked(false);
			Toast.makeText(this, R.string.toast_play_invalidFile, Toast.LENGTH_SHORT).show();
			return;
		}
		player.setOnCompletionListener(this);
		MediaPlayer nativePlayer = player.getNativePlayer();
		// Equalizer and reverb are set up only when there is a native player.
		if (nativePlayer != null) nativePlayer.setInitEqualizerReverb(this, nativePlayer);
		// Rebinds the L/R and skip-silence settings to the new player.
		setupNativeControls();
		// A new player starts at its own default speed, so the kept speed is applied again.
		setSpeed(speed);
		trackLoaded = true;
		int duration = player.getDuration();
		seekBar.setMax(duration);
		seekBar.setProgress(0);
		txSeekEndTime.setText(formatTime(duration));
		txSeekStartTime.setText(formatTime(0));
		if (play) player.start();
		// The toggle shows whether start really took effect.
		togPlayPause.setChecked(player.isPlaying());
	}

	private void play() {
		if (trackLoaded) player.start();
		// The toggle stays unchecked when no track is loaded or when start did not take effect.
		togPlayPause.setChecked(trackLoaded && player.isPlaying());
	}

	private void pause() {
		if (trackLoaded) player.pause();
		togPlayPause.setChecked(false);
	}

	private void onTrackCompleted() {
		// Nothing happens while no track is loaded, for example when a completion was posted just
		// before an openTrack that failed.
		if (!trackLoaded) return;
		switch (btnRepeat.getState()) {
			case 0: // repeat all
				// With 3 tracks, index 2 wraps to 0.
				openTrack((trackIndex + 1) % playList.length, true);
				break;
			case 1: // repeat one
				// The speed step comes before reopening, since openTrack applies the kept speed to
				// the new player.
				addSpeedUpUp();
				openTrack(trackIndex, true);
				break;
			case 2: // rewind and pause
				openTrack(trackIndex, false);
				break;
			case 3: // play to the end of the list
				if (trackIndex + 1 < playList.length) openTrack(trackIndex + 1, true);
				else openTrack(trackIndex, false);
				break;
			default:
		}
	}

	@Override
	public void onCompletion(android.media.MediaPlayer mp) {
		// All three callbacks defer to the same main-thread runnable.
		handler.post(completion);
	}

	@Override
	public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
		handler.post(completion);
	}

	// The native player calls this from its own thread.
	@Override
	public void onCompletion2(MediaPlayer mp) {
		handler.post(completion);
	}

	private void setupTransport() {
		togPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The click has already flipped the toggle, so isChecked is the wanted state.
				if (togPlayPause.isChecked()) play();
				else pause();
			}
		});
		bindSeek(R.id.btnBack10s, -10000);
		bindSeek(R.id.btnBack3s, -3000);
		bindSeek(R.id.btnBack1s, -1000);
		bindSeek(R.id.btnForward3s, 3000);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// The ticker's own setProgress calls arrive with fromUser false, so they never
				// turn into a seek.
				if (fromUser && trackLoaded) {
					player.seekTo(progress);
					txSeekStartTime.setText(formatTime(progress));
				}
			}

			public void onStartTrackingTouch(SeekBar bar) {
				seekBarTracking = true;
			}

			public void onStopTrackingTouch(SeekBar bar) {
				seekBarTracking = false;
			}
		});
	}

	private void bindSeek(int id, final int deltaMs) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!trackLoaded) return;
				// Clamped to the track: at 5000 ms, back 10 s gives 0; 2 s before the end, forward
				// 3 s gives the duration.
				int pos = Math.max(0, Math.min(player.getDuration(), player.getCurrentPosition() + deltaMs));
				player.seekTo(pos);
				seekBar.setProgress(pos);
				txSeekStartTime.setText(formatTime(pos));
			}
		});
	}

	private void setupSpeed() {
		bindSpeed(R.id.btnSpeedDown01, -0.1f);
		bindSpeed(R.id.btnSpeedDown001, -0.01f);
		bindSpeed(R.id.btnSpeedUp001, 0.01f);
		bindSpeed(R.id.btnSpeedUp01, 0.1f);
		findViewById(R.id.btnSpeedReset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSpeed(1f);
			}
		});
		// Shows 1.00 and applies it to the player built in onCreate.
		setSpeed(speed);
	}

	private void bindSpeed(int id, final float delta) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSpeed(speed + delta);
			}
		});
	}

	// The player clamps the speed to its own range; the value it applied is kept and shown.
	private void setSpeed(float newSpeed) {
		// Rounding to hundredths removes float drift: 1.1 + 0.01 may come out as 1.1100001, and
		// Math.round(111.00001) / 100f gives 1.11.
		speed = player.setPlaybackSpeed(Math.round(newSpeed * 100) / 100f);
		txSpeed.setText(String.format(Locale.US, "%.2f", speed));
		PlayerThemes.setSpeedIcon(this, speed);
	}

	// A-B, speed up-up, skip silence, bass/voice, effects, volume and stereo, timer, history and
	// the rating prompt.
	private void setupRemainingControls() {
		setupAB();
		setupSpeedUpUp();
		setupSkipSilenceBassVoice();
		setupEffects();
		setupVolumeStereo();
		setupTimer();
		// Created here; onPause and saveAB rely on it.
		playHistory = new PlayHistory(this);
		showRatingPopup();
	}

	private void setupAB() {
		findViewById(R.id.btnA).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting A later than B clears B, because setAB checks B against the new A.
				if (trackLoaded) setAB(player.getCurrentPosition(), pointB);
			}
		});
		findViewById(R.id.btnB).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (trackLoaded) setAB(pointA, player.getCurrentPosition());
			}
		});
		findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearAB();
			}
		});
		findViewById(R.id.btnSaveAB).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAB();
			}
		});
		findViewById(R.id.btnLoadAB).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadAB();
			}
		});
	}

	// -1 is unset. B counts only after A (or after the start when A is unset).
	private void setAB(int a, int b) {
		pointA = a;
		// Examples: a = -1 with b = 0 leaves B unset, since B must exceed 0; a = 5000 with b =
		// 3000 clears B; a = 5000 with b = 8000 keeps both.
		pointB = b > Math.max(a, 0) ? b : -1;
		((TextView) findViewById(R.id.txA)).setText(pointA < 0 ? getString(R.string.play_txA) : "A " + formatTime(pointA));
		((TextView) findViewById(R.id.txB)).setText(pointB < 0 ? getString(R.string.play_txB) : "B " + formatTime(pointB));
	}

	private void clearAB() {
		setAB(-1, -1);
	}

	// Past B playback returns to A; each return is a repeat for the speed up-up.
	private void checkABLoop() {
		// Acts only while playing, so a paused player sitting past B is left alone.
		if (!trackLoaded || pointB < 0 || !player.isPlaying()) return;
		if (player.getCurrentPosition() >= pointB) {
			// With A unset, the loop returns to the start.
			player.seekTo(Math.max(pointA, 0));
			addSpeedUpUp();
		}
	}

	private void saveAB() {
		if (!trackLoaded || pointB < 0) return;
		// The speed is stored as hundredths, so 1.25 becomes 125, and an unset A is stored as 0;
		// the memo count rises only when saving succeeded.
		if (MemoFiles.saveMemoWord(playList[trackIndex], Math.round(speed * 100), Math.max(pointA, 0), pointB,
				"", "", "", 0, false, true, AppUtils.getDateTimeString())) {
			playHistory.incrementMemoCount();
		}
	}

	// Lists the sections saved for the current track (at any speed) through tmp/forLv.txt.
	private void loadAB() {
		if (!trackLoaded) return;
		String base = PathUtil.getBaseName(playList[trackIndex]);
		StringBuilder sections = new StringBuilder();
		for (Object fileName : AppUtils.listFileNames(AppUtils.getAppStoragePath() + "memoAudio")) {
			// The base name is quoted, so dots or brackets in it match literally; for base song,
			// song_125_memoWithPlayer0.txt matches and song_x_memoWithPlayer0.txt does not.
			if (!((String) fileName).matches(Pattern.quote(base) + "_\\d+_memoWithPlayer0\\.txt")) continue;
			String[] lines = AppUtils.readLines("memoAudio/" + fileName);
			if (lines != null) for (String line : lines) sections.append(line).append("\n");
		}
		// With no saved sections, the list screen is not opened.
		if (sections.length() == 0) return;
		AppUtils.writeTextFile("tmp/forLv.txt", sections.toString(), false);
		startActivityForResult(new Intent(this, UtilActivity_file2lv.class), REQUEST_LOAD_AB);
	}

	// The line is a memo line of MemoFiles: "A |@| B |@| ...".
	private void onLoadABResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) return;
		// The picked line is split on the separator together with its spaces; for 12000 |@| 15000
		// |@| ..., A is 12000 and B is 15000.
		String[] fields = data.getStringExtra("key.StringData").split(" \\|@\\| ");
		// Fields that do not parse become -1, and setAB drops a B that does not follow A.
		setAB(AppUtils.parseIntOrDefault(fields[0].trim(), -1), AppUtils.parseIntOrDefault(fields[1].trim(), -1));
	}

	private void setupSpeedUpUp() {
		bindSpeedUpUp(R.id.btnSpeedupup001, 0.01f);
		bindSpeedUpUp(R.id.btnSpeedupup01, 0.1f);
		findViewById(R.id.btnSpeedupupMax).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Past every player's range: the player clamps it to its maximum.
				setSpeed(100f);
				((TextView) findViewById(R.id.txSpeedMax)).setText(String.format(Locale.US, "Max %.2f", speed));
			}
		});
	}

	// The increase added on each repeat; pressing the one in force again keeps the speed.
	private void bindSpeedUpUp(int id, final float increase) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exact float equality works here, because speedUpUp only ever holds 0 or one of
				// these constants.
				speedUpUp = speedUpUp == increase ? 0f : increase;
				((TextView) findViewById(R.id.txSpeedKeepOrUp)).setText(speedUpUp == 0f
						? getString(R.string.play_txSpeedKeepOrUp) : String.format(Locale.US, "+%.2f", speedUpUp));
			}
		});
	}

	private void addSpeedUpUp() {
		// Called on each A-B return and on repeat one: starting at 1.00 with +0.10, three repeats
		// give 1.30, until the player clamps.
		if (speedUpUp != 0f) setSpeed(speed + speedUpUp);
	}

	private void setupSkipSilenceBassVoice() {
		togSkipSilence = (ToggleButton) findViewById(R.id.togSkipSilence);
		togBassVoice = (ToggleButton) findViewById(R.id.togBassVoice);
		View.OnClickListener apply = new View.OnClickListener() {
			public void onClick(View v) {
				applySkipSilenceBassVoice();
			}
		};
		togSkipSilence.setOnClickListener(apply);
		togBassVoice.setOnClickListener(apply);
	}

	private void applySkipSilenceBassVoice() {
		MediaPlayer nativePlayer = player.getNativePlayer();
		// Without a native player, the toggles have no effect.
		if (nativePlayer == null) return;
		String sec = PreferenceManager.getDefaultSharedPreferences(this).getString("silentPauseTimeSecAudio", "2");
		// The pref holds seconds as text; a value that does not parse counts as 2, so the default
		// gap is 2000 ms.
		nativePlayer.setSkipSilence(togSkipSilence.isChecked(), AppUtils.parseIntOrDefault(sec, 2) * 1000);
		nativePlayer.setFlagBassVoice(togBassVoice.isChecked());
	}

	// Each new player gets skip silence, bass/voice and the screen's L/R.
	private void setupNativeControls() {
		// Saved first because setupVolumeStereo rereads L/R from the prefs, which would otherwise
		// drop unsaved changes.
		saveStereo();
		setupVolumeStereo();
		// Applies the restored L/R values to the new native player.
		ReverbEffectPopup.applyLeftRightVolume(this, player.getNativePlayer(), stereo.volumeLeft, stereo.volumeRight);
		applySkipSilenceBassVoice();
	}

	private void setupEffects() {
		ReverbEffectPopup.prepareSampleFiles(this);
		findViewById(R.id.display).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The equalizer popup reads and writes the L/R prefs of the screen's stereo controls.
				saveStereo();
				new ReverbEffectPopup(playActivity.this, player.getNativePlayer()) {
					@Override
					public void onPopupDismissed() {
						// Rebuilt after the popup closes, so the stereo controls show the L/R
						// values it wrote.
						setupVolumeStereo();
					}
				}.showEffectChooser();
			}
		});
	}

	// Volume (the system music stream) and L/R in dB (the native player) through the effect
	// popup's seek bar and step button code; L/R come from and go to its prefs.
	private void setupVolumeStereo() {
		View root = findViewById(R.id.rlRoot);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A fresh helper on each call, bound to the current native player; saveStereo reads its
		// volumeLeft and volumeRight.
		stereo = new ReverbEffectPopup(this, player.getNativePlayer());
		stereo.volumeLeft = pref.getInt("sekStateL", 0);
		stereo.volumeRight = pref.getInt("sekStateR", 0);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The volume bar spans the system's steps, from 0 to the stream maximum, and starts at the
		// current volume.
		stereo.setupSeekBar(root, R.id.sekVolume, 0, maxVolume, volume);
		stereo.bindStepButton(root, R.id.btnMinusVolume, 0, maxVolume);
		stereo.bindStepButton(root, R.id.btnPlusVolume, 0, maxVolume);
		// L and R each span -70 to 10 dB.
		stereo.setupSeekBar(root, R.id.sekL, -70, 10, stereo.volumeLeft);
		stereo.bindStepButton(root, R.id.btnMinusL, -70, 10);
		stereo.bindStepButton(root, R.id.btnPlusL, -70, 10);
		stereo.setupSeekBar(root, R.id.sekR, -70, 10, stereo.volumeRight);
		stereo.bindStepButton(root, R.id.btnMinusR, -70, 10);
		stereo.bindStepButton(root, R.id.btnPlusR, -70, 10);
		((TextView) findViewById(R.id.txtStateSekVolume)).setText(String.valueOf(volume));
		((TextView) findViewById(R.id.txtStateSekL)).setText(stereo.volumeLeft + "dB");
		((TextView) findViewById(R.id.txtStateSekR)).setText(stereo.volumeRight + "dB");
	}

	private void saveStereo() {
		// stereo is null only before the first setupVolumeStereo.
		if (stereo == null) return;
		// commit writes synchronously, so the setupVolumeStereo called right after in
		// setupNativeControls reads these values.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("sekStateL", stereo.volumeLeft).putInt("sekStateR", stereo.volumeRight).commit();
	}

	private final Runnable timerTicker = new Runnable() {
		public void run() {
			updateTimer();
			// Refreshes the timer label every second, from onCreate until onDestroy.
			handler.postDelayed(this, 1000);
		}
	};

	private void setupTimer() {
		findViewById(R.id.txtTimer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap starts the timer again and arms the pause.
				TimerUtil.startTimer(playActivity.this);
				timerRunning = true;
				updateTimer();
			}
		});
		handler.post(timerTicker);
	}

	// A started timer pauses playback once when it reaches zero.
	private void updateTimer() {
		String remaining = TimerUtil.getRemainingTime(this);
		((TextView) findViewById(R.id.txtTimer)).setText(remaining);
		// The comparison relies on getRemainingTime showing zero as 00:00:00; timerRunning limits
		// the pause to once per start.
		if (timerRunning && remaining.equals("00:00:00")) {
			timerRunning = false;
			pause();
		}
	}

	private void showRatingPopup() {
		RatingPopup rating = new RatingPopup(this);
		// Shown only when getDaysSinceRating reports at least 10 days.
		if (rating.getDaysSinceRating() >= 10) {
			rating.show("4m", getString(R.string.explain_rate_yesNo4m_q_rate1), 20, R.id.rlRoot, 100);
		}
	}

	private static String formatTime(int ms) {
		// Negative times show as 00:00.
		int sec = Math.max(0, ms) / 1000;
		// Minutes are not wrapped into hours: 3725000 ms is 3725 s and shows as 62:05.
		return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
	}
}
