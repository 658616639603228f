/*
 * Sets up a Robolectric host for playback tests. It marks external storage as mounted, points the
 * media-store provider at a folder and registers it, and answers the shadow system player's
 * media-info queries with the duration of each matching WAV. setUp must run before anything reads
 * MediaStoreProvider or AppUtils.appContext. writeWav makes the files the provider lists, and
 * writePlayList records a list and its start file. play advances both the wall clock and the main
 * looper, so both players see the same elapsed time.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.MediaItem;
import app.util.AppUtils;
import host.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's parts that a run of playActivity needs (the device, not the app): mounted storage, the
 * media-store stand-in listing a folder, media info for the system player, and WAV files to play.
 */
public class PlayerHost {

	/** Sets the host up for the audio files of folder and returns their paths as the media store lists them. */
	public static List<String> setUp(File folder) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// folder is static shared state, so it must be set before the provider is registered and
		// queried.
		MediaStoreProvider.folder = folder;
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// A data source that matches none of the folder's audio files gets a 0 ms duration, so it
		// still prepares but has nothing to play.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			for (File f : MediaStoreProvider.audioFiles()) {
				if (dataSource.equals(DataSource.toDataSource(f.getAbsolutePath())))
					return new ShadowMediaPlayer.MediaInfo(MediaStoreProvider.wavDurationMs(f), 0);
			}
			return new ShadowMediaPlayer.MediaInfo(0, 0);
		});
		Context app = RuntimeEnvironment.getApplication();
		AppUtils.appContext = app;
		List<String> paths = new ArrayList<>();
		// queryMedia yields plain Objects, hence the cast. The paths keep the order the provider
		// returns them in.
		for (Object item : MediaItem.queryMedia(app, true, new ArrayList())) paths.add(((MediaItem) item).path);
		return paths;
	}

	/** Writes the list and its start file the way the playlist screen does. */
	public static void writePlayList(List<String> paths, String start) {
		// Every path ends with a newline, so an empty list writes a single "\n".
		AppUtils.writeTextFile("playListAudio/tmpLastList_play.txt", String.join("\n", paths) + "\n", false);
		// commit is synchronous, so the start file is stored before the caller goes on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("aFileMediaPath", start).commit();
	}

	/** A mono 16-bit 8 kHz sine tone of ms milliseconds. */
	public static File writeWav(File dir, String name, int ms, int hz) throws IOException {
		dir.mkdirs();
		// Integer math, for example ms 2000 gives 16000 samples, 32000 data bytes and a 32044-byte
		// file.
		int samples = 8000 * ms / 1000;
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		// Standard WAV header: RIFF size is 36 plus the data bytes, then a 16-byte fmt chunk with
		// PCM format 1, one channel, 8000 Hz, byte rate 16000 (8000 × 2), block align 2 and 16
		// bits.
		b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(samples * 2);
		// Amplitude is 8000 out of a 16-bit range. For hz 440 and i = 1 this gives
		// 8000·sin(0.3456) ≈ 2710.
		for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	/** Lets ms pass for both players: the native stand-in follows the wall clock, the system player the looper's. */
	public static void play(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
