/*
 * Reads back, as one text line, the values the native player last received.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test hook: what the native stand-in (stubs/native) has received. */
final class NativePlayerState {
	/** Implemented in stubs/native/jnimediaplayer.c; the library is loaded by MediaPlayer. */
	static native String naState();

	/**
	 * Returns the first number written as key=digits at a word boundary, or -1 when the key is
	 * absent.
	 */
	static int count(String key) {
		Matcher m = Pattern.compile("\\b" + key + "=(\\d+)").matcher(naState());
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}
}
