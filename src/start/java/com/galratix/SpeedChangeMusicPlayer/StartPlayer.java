/*
 * Connects the PlayerHost test helpers to the real playActivity. The order is fixed: audio files
 * first, then a playlist that starts on the first path, then the activity, then a play tap. Only
 * after that does playback time advance, and the screen is read and drawn last.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see README, "Start the app"): runs the launcher under Robolectric on the audio
 * files of -Dmusic=folder (default: a few generated WAV files), presses play, prints what the screen
 * shows and writes target/start-player.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {

	@Test
	public void start() throws Exception {
		String music = System.getProperty("music", "");
		// An empty property means no folder was given. In that case a fixed folder under target is
		// filled with three generated tones of 6, 4 and 8 seconds, at different pitches.
		File folder = new File(music.isEmpty() ? "target/start-music" : music).getAbsoluteFile();
		if (music.isEmpty()) {
			PlayerHost.writeWav(folder, "tone_a.wav", 6000, 440);
			PlayerHost.writeWav(folder, "tone_b.wav", 4000, 660);
			PlayerHost.writeWav(folder, "tone_c.wav", 8000, 330);
		}
		List<String> paths = PlayerHost.setUp(folder);
		// setUp returns the audio paths it found. Stopping here avoids building the activity with
		// nothing to play and failing later on paths.get(0).
		if (paths.isEmpty()) throw new IllegalStateException("no audio files in " + folder);
		PlayerHost.writePlayList(paths, paths.get(0));

		playActivity activity = Robolectric.buildActivity(playActivity.class).setup().get();
		activity.findViewById(R.id.togPlayPause).performClick();
		// Play is tapped before time is advanced, so the time and state printed below reflect 2.5
		// seconds of actual playback.
		PlayerHost.play(2500);

		System.out.println("Playlist: " + paths.size() + " files from " + folder);
		System.out.println("Track:    " + paths.get(0));
		System.out.println("Speed:    " + text(activity, R.id.txSpeed));
		System.out.println("Time:     " + text(activity, R.id.txSeekStartTime) + " / " + text(activity, R.id.txSeekEndTime));
		System.out.println("State:    " + (((ToggleButton) activity.findViewById(R.id.togPlayPause)).isChecked() ? "playing" : "paused"));

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw()
		// render real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-player.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen:   " + png);
	}

	private static String text(playActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
