// Stand-in for the Vitamio library's set-up class: playback is handed to android.media.MediaPlayer
// (see MediaPlayer), which needs no unpacked decoders, so it is always ready.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context ctx) {
		return true;
	}
}
