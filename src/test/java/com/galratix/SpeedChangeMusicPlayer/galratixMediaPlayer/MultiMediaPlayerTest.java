/*
 * Exercises MultiMediaPlayer's three backends, chosen by the integer passed to its constructor, on
 * a one-second tone written before each test. Types 0 and 1 run on Robolectric's
 * ShadowMediaPlayer, so their time moves only when the main looper is idled. Type 2 reaches the
 * native player, so it is checked with real sleeps and a latch. The Host context is the completion
 * listener for every backend, so a test can see which backend's callback fired. Every test opens
 * its player through open(), which keeps it in a field so tearDown releases it.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.galratix.SpeedChangeMusicPlayer.PlayerHost;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MultiMediaPlayerTest {

	/** The player screen's part: the context implements the listener each backend casts to. */
	static class Host extends ContextWrapper implements MediaPlayer.OnCompletionListener,
			android.media.MediaPlayer.OnCompletionListener, io.vov.vitamio.MediaPlayer.OnCompletionListener {
		/**
		 * Counted down by the native backend's completion callback, which runs in real time rather
		 * than on the looper, so the completion test waits on it with a timeout instead of idling.
		 */
		final CountDownLatch nativeDone = new CountDownLatch(1);
		/**
		 * Records the argument of the native callback so the test can compare it with the
		 * wrapper's inner native player.
		 */
		MediaPlayer nativePlayer;
		/**
		 * Stays null until the system backend completes, which is how the system completion test
		 * detects the callback.
		 */
		android.media.MediaPlayer systemPlayer;

		Host(Context base) {
			super(base);
		}

		@Override
		public void onCompletion2(MediaPlayer mp) {
			nativePlayer = mp;
			nativeDone.countDown();
		}

		@Override
		public void onCompletion(android.media.MediaPlayer mp) {
			systemPlayer = mp;
		}

		@Override
		public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
		}
	}

	private Host host;
	private String wav;
	private MultiMediaPlayer mp;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric builds a fresh Application for every test, so the static context is pointed
		// at the current one each time.
		AppUtils.appContext = app;
		host = new Host(app);
		// A one-second tone: the native backend reads its length from this file, and the shadow
		// backends are set to report the same 1000 ms below.
		wav = PlayerHost.writeWav(app.getFilesDir(), "one.wav", 1000, 440).getAbsolutePath();
		// ShadowMediaPlayer needs media info for any data source; this one reports a 1000 ms
		// duration and a preparation delay of 0, so prepare() finishes without idling.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		// Covers the isAudio test too, whose type 3 player is never prepared.
		if (mp != null) mp.release();
	}

	/**
	 * Data source must be set before prepare; storing the player in the field lets tearDown
	 * release it even when an assertion fails.
	 */
	private MultiMediaPlayer open(int type) {
		mp = new MultiMediaPlayer(host, type);
		mp.setDataSource(wav);
		mp.prepare();
		return mp;
	}

	private static void idle(int ms) {
		// idleFor moves the looper clock, which is the clock ShadowMediaPlayer plays against.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Types 0 and 1 run on Robolectric's player, whose clock is the looper's. */
	private void checkTransport(int type) {
		open(type);
		assertEquals(1000, mp.getDuration());
		mp.start();
		// After 300 ms of looper time the shadow reports exactly 300 ms, so the position check
		// below can use equality.
		idle(300);
		assertTrue(mp.isPlaying());
		assertEquals(300, mp.getCurrentPosition());
		mp.pause();
		// Looper time passes while paused, but the position must stay at 300.
		idle(200);
		assertFalse(mp.isPlaying());
		assertEquals(300, mp.getCurrentPosition());
		mp.seekTo(600);
		// Idling for zero time runs the pending seek work before the position is read.
		idle(0);
		assertEquals(600, mp.getCurrentPosition());
	}

	@Test
	public void systemPlayerPlaysPausesSeeksAndKeepsSpeedAtOne() {
		checkTransport(0);
		// The system backend ignores speed changes: a request for 3 comes back as 1.
		assertEquals(1f, mp.setPlaybackSpeed(3f), 0f);
	}

	@Test
	public void vitamioPlaysPausesSeeksAndClampsSpeed() {
		checkTransport(1);
		// Vitamio clamps to 0.5 through 2: 0.2 becomes 0.5, 3 becomes 2, and 1.5 passes through
		// unchanged.
		assertEquals(0.5f, mp.setPlaybackSpeed(0.2f), 0f);
		assertEquals(2f, mp.setPlaybackSpeed(3f), 0f);
		assertEquals(1.5f, mp.setPlaybackSpeed(1.5f), 0f);
	}

	@Test
	public void nativePlayerPlaysPausesSeeksAndClampsSpeed() throws Exception {
		open(2);
		assertEquals(1000, mp.getDuration());
		assertEquals(1f, mp.setPlaybackSpeed(1f), 0f);
		mp.start();
		// Real wall time: 90 ms allows for scheduling slack, and the position must stay below the
		// 1000 ms length.
		Thread.sleep(100);
		assertTrue(mp.isPlaying());
		int p = mp.getCurrentPosition();
		assertTrue("position " + p, p >= 90 && p < 1000);
		mp.pause();
		// Read right after pause and again 50 ms later; the two reads must be equal.
		p = mp.getCurrentPosition();
		Thread.sleep(50);
		assertFalse(mp.isPlaying());
		assertEquals(p, mp.getCurrentPosition());
		mp.seekTo(600);
		assertEquals(600, mp.getCurrentPosition());
		// The native range is clamped to 0.1 through 4; the trailing space in the check keeps a
		// value such as 40 from matching.
		assertEquals(4f, mp.setPlaybackSpeed(5f), 0f);
		assertTrue(NativePlayerState.naState().contains("speed=4 "));
		assertEquals(0.1f, mp.setPlaybackSpeed(0.01f), 0f);
	}

	@Test
	public void nativeCompletionReachesTheContextListener() throws Exception {
		open(2);
		mp.setOnCompletionListener(host);
		// At speed 4 from 800 ms, 200 ms of audio plays in about 50 ms of wall time, well inside
		// the 3 s wait.
		mp.setPlaybackSpeed(4f);
		mp.seekTo(800);
		mp.start();
		assertTrue(host.nativeDone.await(3, TimeUnit.SECONDS));
		// The listener receives the wrapper's inner native player, not the MultiMediaPlayer
		// itself.
		assertSame(mp.getNativePlayer(), host.nativePlayer);
		assertFalse(mp.isPlaying());
	}

	@Test
	public void systemCompletionReachesTheContextListener() {
		open(0);
		mp.setOnCompletionListener(host);
		mp.start();
		// 1100 ms passes the 1000 ms duration, so the shadow player completes.
		idle(1100);
		assertTrue(host.systemPlayer != null);
		assertFalse(mp.isPlaying());
	}

	@Test
	public void isAudioComesFromTheExtension() {
		// isAudio needs no prepare: only the data-source path's extension counts, in any case.
		// Song.MP3 is audio, clip.mp4 is not, and .wav in a directory name does not count.
		mp = new MultiMediaPlayer(host, 3);
		mp.setDataSource("/x/Song.MP3");
		assertTrue(mp.isAudio());
		mp.setDataSource("/x/clip.mp4");
		assertFalse(mp.isAudio());
		mp.setDataSource("/x.wav/track");
		assertFalse(mp.isAudio());
	}
}
