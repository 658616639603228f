/*
 * Presents one player interface over three backends chosen by playerType: 0 is the platform media
 * player, 1 is Vitamio and 2 is the native MediaPlayer. Each method branches on playerType and
 * calls the matching backend, and only that backend is constructed. Any other type leaves all
 * backends null, so getters fall back to 0 or false. setDataSource also derives isAudio from the
 * file extension, and setDisplay uses that value to skip surface work for audio.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.webkit.MimeTypeMap;

import java.io.IOException;

public class MultiMediaPlayer {

	/**
	 * release nulls the backend but keeps this type, so release must be the last call made on the
	 * object.
	 */
	private int playerType;
	private android.media.MediaPlayer 	 systemPlayer 	= null;
	private io.vov.vitamio.MediaPlayer  vitamioPlayer  = null;
	private MediaPlayer   nativePlayer   = null;
	private String mimeType;
	private boolean isAudio;

	public MultiMediaPlayer(Context context,int PlayerType) {
		playerType = PlayerType;

		if 		(playerType==0) 	systemPlayer = new android.media.MediaPlayer();
		else if (playerType==1) 	vitamioPlayer = new io.vov.vitamio.MediaPlayer(context);
		else if (playerType==2)	nativePlayer  = new MediaPlayer(context);
	}




	private static String getExtension(String filePath) {
		// Returns the lower-cased text after the last dot, so "Song.MP3" gives "mp3"; with no dot,
		// lastIndexOf is -1 and the whole path is returned.
		int lastIndex = filePath.lastIndexOf('.');
		return filePath.substring(lastIndex + 1).toLowerCase();
	}

	private static String getMimeType(String filePath) {

		String extension = getExtension(filePath);
		// Returns null for an unknown extension, and setDataSource treats that as not audio.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);


	}

	public int getCurrentPosition() {
		if 		(playerType==0) 	return systemPlayer.getCurrentPosition();
		else if (playerType==1) 	return (int)vitamioPlayer.getCurrentPosition();
		else if (playerType==2)	return nativePlayer.getCurrentPosition();
		return 0;
	}

	public int getDuration() {
		if 		(playerType==0) 	return systemPlayer.getDuration();
		else if (playerType==1) 	return (int)vitamioPlayer.getDuration();
		else if (playerType==2)	return nativePlayer.getDuration();
		return 0;
	}

	public boolean isAudio() {
		return isAudio;
	}
	public io.vov.vitamio.MediaPlayer getVitamioPlayer() {
		return vitamioPlayer;
	}
	public MediaPlayer getNativePlayer() {
		return nativePlayer;
	}




	public boolean isPlaying() {
		if 		(playerType==0) 	return systemPlayer.isPlaying();
		else if (playerType==1) 	return vitamioPlayer.isPlaying();
		else if (playerType==2)	return nativePlayer.isPlaying();
		return false;
	}


	public void pause() {
		if 		(playerType==0)    systemPlayer.pause();
		else if (playerType==1)    vitamioPlayer.pause();
		else if (playerType==2) nativePlayer.pause();
	}


	/**
	 * Exceptions are printed and swallowed; false tells the caller the player was not prepared.
	 */
	public boolean prepare() {
		try {
			if 		(playerType==0) 	systemPlayer.prepare();
			else if (playerType==1) 	vitamioPlayer.prepare();
			else if (playerType==2)	nativePlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	public void release() {
		// Each branch nulls its backend after releasing it, so a second release call does nothing.
		if 		(playerType==0) 	{
			if (systemPlayer!=null){

				systemPlayer.release();
				systemPlayer=null;
			}
		}
		else if	(playerType==1){
			if (vitamioPlayer!=null){

				vitamioPlayer.release();
				vitamioPlayer = null;
			}
		}
		else if (playerType==2){

			if (nativePlayer!=null){
				nativePlayer.release();
				nativePlayer = null;
			}
		}

	}

	public void seekTo(int msec) {
		if 		(playerType==0) systemPlayer.seekTo(msec);
		else if 	(playerType==1){
			vitamioPlayer.seekTo(msec);
		}
		else if (playerType==2){
			nativePlayer.seekTo(msec);
		}

	}


	/**
	 * Exceptions are printed and swallowed; false tells the caller the file was not opened.
	 */
	public boolean setDataSource(String filePath) {

					boolean opened = false;
					try {
						if 		(playerType==0) systemPlayer.setDataSource(filePath);
						else if 	(playerType==1) vitamioPlayer.setDataSource(filePath);
						else if (playerType==2) nativePlayer.setDataSource(filePath);
						opened = true;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

		// The media kind comes from the extension alone, even when opening failed. For example,
		// "a.mp3" maps to "audio/mpeg", whose first part is "audio", so isAudio becomes true; an
		// unknown extension gives null and isAudio false.
		mimeType = getMimeType(filePath);
		String[] sep=null;
		if (mimeType!=null){
			 sep = mimeType.split("/");
		}
				if (sep!=null && sep[0].equals("audio")){
					isAudio = true;

				}else{
					isAudio = false;
				}
		return opened;
	}


	public void setDisplay(final boolean showVideo, SurfaceHolder holder) {
		if (isAudio()==true) return;
		if (holder == null){
			return;
		}

		if 		(playerType==0) {

			// When showVideo is true, the backend is detached and the surface is cleared to
			// transparent; when it is false, the holder is attached for video output.
			if (showVideo==true){
				if (systemPlayer != null)
					systemPlayer.setDisplay(null);
				// lockCanvas can return null, and in that case clearing is skipped.
				Canvas canvas = holder.lockCanvas();
				if (canvas!=null){
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					holder.unlockCanvasAndPost(canvas);
				}
			}else{
				if (systemPlayer != null)
					systemPlayer.setDisplay(holder);
			}



		}
		else if (playerType==1) {
			if (showVideo){
				if (vitamioPlayer != null)
					vitamioPlayer.setDisplay(null);
				Canvas canvas = holder.lockCanvas();
				if (canvas!=null){
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					holder.unlockCanvasAndPost(canvas);
				}
			}else{
				if (vitamioPlayer != null)
					vitamioPlayer.setDisplay(holder);
			}



		}
		else if (playerType==2) {


			if (showVideo){
				if (nativePlayer != null)
					nativePlayer.setDisplay(null);
				Canvas canvas = holder.lockCanvas();
				if (canvas!=null){
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					holder.unlockCanvasAndPost(canvas);
				}
			}else{
				if (nativePlayer != null)
					nativePlayer.setDisplay(holder);
			}

		}
	}


	public void setOnCompletionListener(Context ctx) {
		// ctx must implement the listener interface of the selected backend, or this cast throws
		// ClassCastException.
		if 		(playerType==0) systemPlayer.setOnCompletionListener((android.media.MediaPlayer.OnCompletionListener)ctx);
		else if 	(playerType==1) vitamioPlayer.setOnCompletionListener((io.vov.vitamio.MediaPlayer.OnCompletionListener)ctx);
		else if (playerType==2) nativePlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener)ctx);
	}


	public float setPlaybackSpeed(float arg) {
		// The platform backend gets no speed change and always reports 1.
		if  	(playerType==0) return 1f;
		else if (playerType==1){
			// Vitamio speed is clamped to 0.5..2, so 3 becomes 2, and the applied value is
			// returned.
			if (arg<0.5) arg=(float) 0.5;
			if (arg>2) arg=(float) 2;
			vitamioPlayer.setPlaybackSpeed(arg);
			return arg;
		}
		else if (playerType==2) {
			// Native speed is clamped to 0.1..4, so 0.05 becomes 0.1.
			if (arg<0.1) arg=(float) 0.1;
			if (arg>4) arg=(float) 4;
			nativePlayer.setPlaybackSpeed(arg);
			return arg;
		}
		return 1f;
	}


	public void start() {
		if 		(playerType==0) systemPlayer.start();
		else if 	(playerType==1)
		{vitamioPlayer.start();}

		else if (playerType==2){nativePlayer.start();

		}
	}


	public void stop() {
		if 		(playerType==0) systemPlayer.stop();
		else if  (playerType==1) vitamioPlayer.stop();
		else if (playerType==2) nativePlayer.stop();
	}




}
