package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test hook: what the native stand-in (stubs/native) has received, and the tests' WAV files. */
final class NativePlayerState {
	/** Implemented in stubs/native/jnimediaplayer.c; the library is loaded by MediaPlayer. */
	static native String naState();

	static int count(String key) {
		Matcher m = Pattern.compile("\\b" + key + "=(\\d+)").matcher(naState());
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	/** Writes a mono 8-bit 8 kHz WAV of the given length. */
	static String wav(File f, int ms) throws IOException {
		int n = 8 * ms;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		Files.write(f.toPath(), b.array());
		return f.getAbsolutePath();
	}
}
