/*
 * Holds one equalizer preset's thumbnail bitmap and title, which the list adapter reads when it
 * binds a row.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import android.graphics.Bitmap;

public class EqualizerPreset {

	private Bitmap image;
	private String title;

	public Bitmap getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
