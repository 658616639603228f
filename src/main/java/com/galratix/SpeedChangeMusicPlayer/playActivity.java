package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer.MediaPlayer;
import com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer.MultiMediaPlayer;
import com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer.NativeLibDir;
import com.galratix.SpeedChangeMusicPlayer.galratixService.BroadcastReceiverMediaButton;

import java.util.Arrays;
import java.util.Locale;

import app.media.PlayerThemes;
import app.util.AppUtils;
import prefs.FlagUtils;

/**
 * The main player screen and the app's launcher. Plays the lines of
 * playListAudio/tmpLastList_play.txt, starting at pref "aFileMediaPath", with the player type kept
 * in pref "iPlayerType" (2 native = player 1, 1 Vitamio = player 2).
 */
public class playActivity extends Activity implements android.media.MediaPlayer.OnCompletionListener,
		io.vov.vitamio.MediaPlayer.OnCompletionListener, MediaPlayer.OnCompletionListener {

	private MultiMediaPlayer player;
	private int playerType;
	private int themeId;
	private int themeType;
	private String[] playList = new String[0];
	private int trackIndex;
	private boolean trackLoaded;
	private float speed = 1f;
	private boolean seekBarTracking;

	private ToggleButton togPlayPause;
	private ToggleButton4states btnRepeat;
	private SeekBar seekBar;
	private TextView txSeekStartTime;
	private TextView txSeekEndTime;
	private TextView txSpeed;
	private BroadcastReceiverMediaButton mediaButtonReceiver;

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
					if (playList.length > 0) openTrack((trackIndex + 1) % playList.length, player.isPlaying());
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					if (playList.length > 0) openTrack((trackIndex + playList.length - 1) % playList.length, player.isPlaying());
					break;
				default:
			}
		}
	};

	// Follows the playing position several times a second.
	private final Runnable ticker = new Runnable() {
		public void run() {
			if (trackLoaded) {
				int pos = player.getCurrentPosition();
				if (!seekBarTracking) seekBar.setProgress(pos);
				txSeekStartTime.setText(formatTime(pos));
			}
			// the A-B loop and the timer text (issue "The main screen's remaining controls") hook in here
			handler.postDelayed(this, 200);
		}
	};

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
		findViewById(R.id.btnPlayer).setBackgroundResource(PlayerThemes.getButtonDrawable(playerType == 1 ? 1 : 0, themeType));

		togPlayPause = (ToggleButton) findViewById(R.id.togPlayPause);
		btnRepeat = (ToggleButton4states) findViewById(R.id.btnRepeat);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		txSeekStartTime = (TextView) findViewById(R.id.txSeekStartTime);
		txSeekEndTime = (TextView) findViewById(R.id.txSeekEndTime);
		txSpeed = (TextView) findViewById(R.id.txSpeed);

		player = new MultiMediaPlayer(this, playerType);
		setupTransport();
		setupSpeed();
		findViewById(R.id.btnBackground).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveTaskToBack(true);
			}
		});
		// The remaining controls, the list, player, settings and manual buttons, the ads and the
		// rating prompt are set up here by their own issues.

		mediaButtonReceiver = new BroadcastReceiverMediaButton();
		mediaButtonReceiver.setHandler(handler);
		registerReceiver(mediaButtonReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		FlagUtils.setFlag(this, "flagLoadFilesChanged", false);
		loadPlayList(false);
		handler.post(ticker);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getInt("iThemeId", 0) != themeId) {
			recreate();
			return;
		}
		// Set by the playlist and file-pick screens after they wrote a new list.
		if (pref.getBoolean("flagLoadFilesChanged", false)) {
			FlagUtils.setFlag(this, "flagLoadFilesChanged", false);
			loadPlayList(true);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(mediaButtonReceiver);
		if (BroadcastReceiverMediaButton.handler == handler) mediaButtonReceiver.setHandler(null);
		player.release();
		super.onDestroy();
	}

	private void loadPlayList(boolean play) {
		String[] lines = AppUtils.readLines("playListAudio/tmpLastList_play.txt");
		// readLines gives null for no file and {""} for a file of blank lines.
		playList = (lines == null || lines[0].isEmpty()) ? new String[0] : lines;
		if (playList.length == 0) return;
		String startPath = PreferenceManager.getDefaultSharedPreferences(this).getString("aFileMediaPath", "");
		openTrack(Math.max(0, Arrays.asList(playList).indexOf(startPath)), play);
	}

	// Each track gets a new player, since a released player cannot be given another file.
	private void openTrack(int index, boolean play) {
		player.release();
		trackIndex = index;
		player = new MultiMediaPlayer(this, playerType);
		player.setDataSource(playList[index]);
		player.prepare();
		player.setOnCompletionListener(this);
		MediaPlayer nativePlayer = player.getNativePlayer();
		if (nativePlayer != null) nativePlayer.setInitEqualizerReverb(this, nativePlayer);
		// skip silence and bass/voice go to the new native player here (issue "The main screen's remaining controls")
		setSpeed(speed);
		trackLoaded = true;
		int duration = player.getDuration();
		seekBar.setMax(duration);
		seekBar.setProgress(0);
		txSeekEndTime.setText(formatTime(duration));
		txSeekStartTime.setText(formatTime(0));
		if (play) player.start();
		togPlayPause.setChecked(player.isPlaying());
	}

	private void play() {
		if (trackLoaded) player.start();
		togPlayPause.setChecked(trackLoaded && player.isPlaying());
	}

	private void pause() {
		if (trackLoaded) player.pause();
		togPlayPause.setChecked(false);
	}

	private void onTrackCompleted() {
		if (!trackLoaded) return;
		switch (btnRepeat.getState()) {
			case 0: // repeat all
				openTrack((trackIndex + 1) % playList.length, true);
				break;
			case 1: // repeat one (the per-repeat speed increase hooks in here)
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
		speed = player.setPlaybackSpeed(Math.round(newSpeed * 100) / 100f);
		txSpeed.setText(String.format(Locale.US, "%.2f", speed));
		PlayerThemes.setSpeedIcon(this, speed);
	}

	private static String formatTime(int ms) {
		int sec = Math.max(0, ms) / 1000;
		return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
	}
}
