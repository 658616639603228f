package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import static com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer.NativePlayerState.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galratix.SpeedChangeMusicPlayer.PlayerHost;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

	private Application app;
	private MediaPlayer mp;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppUtils.appContext = app;
		mp = new MediaPlayer(app);
		mp.setDataSource(PlayerHost.writeWav(app.getFilesDir(), "two.wav", 2000, 440).getAbsolutePath());
		mp.prepare();
		mp.setPlaybackSpeed(1f);
	}

	@After
	public void tearDown() {
		mp.release();
	}

	@Test
	public void startPlaysOnceThenResumesAndPlaysAgainAfterStop() {
		// The counters are cumulative across tests, so only the differences from these baselines
		// are checked.
		int plays = count("play"), resumes = count("resume");
		mp.start();
		// A second start while already playing adds neither a play nor a resume.
		mp.start();
		assertEquals(plays + 1, count("play"));
		assertEquals(resumes, count("resume"));
		mp.pause();
		mp.start();
		assertEquals(plays + 1, count("play"));
		assertEquals(resumes + 1, count("resume"));
		mp.stop();
		// After stop, start issues a fresh play rather than a resume.
		mp.start();
		assertEquals(plays + 2, count("play"));
		assertTrue(mp.isPlaying());
	}

	@Test
	public void seekToTakesMilliseconds() {
		mp.seekTo(1500);
		// The dump is the failure message; 1500 ms appears there as 1.500 seconds.
		assertTrue(NativePlayerState.naState(), NativePlayerState.naState().contains("seek=1.500 "));
		assertEquals(1500, mp.getCurrentPosition());
	}

	@Test
	public void setInitEqualizerReverbAppliesTheSavedSettings() throws Exception {
		File dir = new File(app.getFilesDir(), "WavForReverb");
		dir.mkdirs();
		String reverb = PlayerHost.writeWav(dir, "hall.wav", 100, 440).getAbsolutePath();
		// The reverb file is named here and looked up in WavForReverb under the files dir,
		// together with its length and volume scale.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sekStatePitch", 3)
				.putInt("sekStateL", 40).putInt("sekStateR", 60).putInt("sekState60Hz", 1)
				.putInt("sekState230Hz", 2).putInt("sekState910Hz", 3).putInt("sekState3600Hz", 4)
				.putInt("sekState14000Hz", 5).putString("wavName", "hall.wav").putInt("lenReverb", 100)
				.putFloat("volumeScale", 0.5f).commit();
		mp.setInitEqualizerReverb(app, mp);
		String s = NativePlayerState.naState();
		// The reverb field carries the file's full path, the length and the volume scale.
		assertTrue(s, s.contains(" pitch=3 eq=1,2,3,4,5 lr=40,60 reverb=" + reverb + ",100,0.5 "));

		// Once the reverb file is gone, all three reverb fields fall back to -1.
		new File(reverb).delete();
		mp.setInitEqualizerReverb(app, mp);
		s = NativePlayerState.naState();
		assertTrue(s, s.contains(" reverb=-1,-1,-1 "));
	}
}
