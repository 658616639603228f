/*
 * Wraps a set of native playback libraries behind a MediaPlayer-like API, and most calls go
 * straight to static JNI methods. Two flags track state: flagStop stays true until start launches
 * native playback and becomes true again after stop, while flagPlay marks whether playback is
 * running. Because of these flags, pause, resume, stop and release reach native code only when the
 * state calls for it. The expected order is construct, setDataSource, prepare, optionally
 * setDisplay, then start. As a SurfaceHolder callback, the class resizes native output when the
 * surface changes during a started session.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixMediaPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.util.AppUtils;

import java.io.File;
import java.util.EventListener;

public class MediaPlayer implements SurfaceHolder.Callback {

	private SurfaceHolder surfaceHolder = null;
	private OnCompletionListener listener = null;
	/**
	 * True means no native session is running, so the next start calls naPlay instead of naResume.
	 */
	private boolean flagStop = true;
	private boolean flagPlay = false;
	/**
	 * Set once surfaceChanged has pushed the surface size, after which start skips its own resize.
	 */
	private boolean flagSetWHok = false;

	/**
	 * Holds the last speed given to setPlaybackSpeed, and start applies it again once native code
	 * can take a speed; it is 0 if never set.
	 */
	private float speedInit;


	static {
		// A failed load is only logged, so the class still initialises, but later native calls
		// then throw UnsatisfiedLinkError.
		try {

			System.loadLibrary("avutil-54");
			System.loadLibrary("swresample-1");
			System.loadLibrary("avcodec-56");
			System.loadLibrary("avformat-56");
			System.loadLibrary("swscale-3");
			System.loadLibrary("soundtouch");
			System.loadLibrary("jnimediaplayer");


		} catch( UnsatisfiedLinkError e ){
			Log.i("hogehoge","eee:"+ e);
		}
	}



	private static  native int naInit(String filePath);
	private        native void naJavaMethod();

	private static native void  naPause();
	private static native void naPauseOnlyVideo();
	private static native void naPlay();
	private static native void naResume();
	private static native void  naFree();
	private static native int  naGetDuration();
	private static native int  naGetCurrentPosition();
	private static native int  naSeekTo(double newTime);


	private static native void  naSetSkipSwscale(int mode);
	private static native       int naGetVideoWidth();
	private static native       int naGetVideoHeight();

	//ネイティブスレッドとSurfaceオブジェクトを、関連付ける
	private static native void  naSetSurface(Surface surface);

	private static native int naSetWidthHeight(int width,int height);

	private static native int  naSetWidthHeight2(int width, int height);

	private static native int  naGetBmpWidth();
	private static native int  naGetBmpHeight();

	private static native void naStop();
	private static native boolean naGetSpeedPrepared();
	private static native float naSetPlaybackSpeed(float arg);
	private static native void naSetEqualizer(double band60Hz,double band230Hz, double band910Hz, double band3600Hz, double band14000Hz);
	private static native void naResetFlag();
	private static native int naCommonFree();

	private static native void naSetLRVolume(double valueL, double valueR);
	private static native void naSkipSilence(boolean flagSkipSilence, int maxSkipMilliSec);
	private static native double naGetSilentTimeMilliSec();
	private static native void naSetFlagBassVoice(boolean flagBassVoice);


	public interface OnCompletionListener extends EventListener {
		public abstract void onCompletion2(MediaPlayer mp);
	}
	private static native void naSetPitchSemiTones(double arg);

	private static native void naGetFFT(double[] real, double[] img);
	private static native void  naSetReverbImpulsePathAndLenreverb(String reverbFilePath, int lenReverb, double reverbSoundScale);


	public MediaPlayer(Context context) {

		// Each new player resets native flags and turns silence skipping off.
		naResetFlag();

		naSkipSilence(false, 0);


	}

	public void setWidthHeight(SurfaceHolder holder){
		// Native size is pushed only when the bitmap size differs from the surface frame. For
		// example, a 1280x720 bitmap with a 1080x608 frame triggers a resize, while equal sizes do
		// nothing.
		if (getBmpHeight()!=holder.getSurfaceFrame().height() || getBmpWidth()!=holder.getSurfaceFrame().width()){
			if (isPlaying()){

				// Video is paused around the resize, and start then resumes it, because flagPlay
				// is false after pauseOnlyVideo while flagStop stays false.
				pauseOnlyVideo();
				naSetWidthHeight2(holder.getSurfaceFrame().width(),holder.getSurfaceFrame().height());
				start();
			}else{
				naSetWidthHeight2(holder.getSurfaceFrame().width(),holder.getSurfaceFrame().height());
			}
		}
	}
	public void setEqualizer(double band60Hz, double band230Hz, double band910Hz, double band3600Hz, double band14000Hz) {

		naSetEqualizer(band60Hz,band230Hz,band910Hz,band3600Hz,band14000Hz);

	}

	public void setFlagBassVoice(boolean flagBassVoice) {
		naSetFlagBassVoice(flagBassVoice);
	}


	public double getSilentTimeMilliSec() {

		return naGetSilentTimeMilliSec();

	}

	public void getFFT(double[] real, double[] img) {

		naGetFFT(real, img);


	}


	public void setSkipSilence(boolean flagSkipSilence, int maxSkipMilliSec) {
		naSkipSilence(flagSkipSilence, maxSkipMilliSec);
	}

	private void pauseOnlyVideo() {
		// Only the video side is paused natively, but flagPlay is still cleared so the next start
		// takes its resume branch.
		if (flagPlay==true) naPauseOnlyVideo();
		flagPlay=false;
	}

	public int commonFree() {
		return naCommonFree();
	}
	public void stop() {
		// naStop runs once per started session, and repeated stop calls only keep both flags
		// cleared.
		if (flagStop==false) naStop(); //ここでチェックする
		flagStop=true;
		flagPlay=false;
	}
	/**
	 * Reads saved pitch, left/right volume, five equalizer bands and reverb settings from default
	 * preferences, then applies them to unionPlayer rather than to this instance; missing int keys
	 * give 0.
	 */
	public void setInitEqualizerReverb(Context ctx, MediaPlayer unionPlayer) {
		SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(ctx);
		int pitch =   pref.getInt("sekStatePitch",0);
		int l=   pref.getInt("sekStateL",0);
		int r=   pref.getInt("sekStateR",0);

		int band60Hz =   pref.getInt("sekState60Hz",0);
		int band230Hz=   pref.getInt("sekState230Hz",0);
		int band910Hz=   pref.getInt("sekState910Hz",0);
		int band3600Hz=   pref.getInt("sekState3600Hz",0);
		int band14000Hz=   pref.getInt("sekState14000Hz",0);

		String reverbFileName = pref.getString("wavName","-1");
		int lenReverb = pref.getInt("lenReverb",-1);
		float reverbSoundScaleF = pref.getFloat("volumeScale",-1);

		String dirPath = AppUtils.getInternalFilesPath() + "WavForReverb";
		String wavForReverb = dirPath + "/" + reverbFileName;

		// If the saved reverb file is absent, including when no name was stored and the path ends
		// in "-1", reverb receives -1 markers instead of a path.
		if (new File(wavForReverb).exists()){
			unionPlayer.setReverbImpulsePathAndLenreverb(wavForReverb,lenReverb,reverbSoundScaleF);
		}else{
			unionPlayer.setReverbImpulsePathAndLenreverb("-1", -1, -1);
		}
		unionPlayer.setPitchSemiTones(pitch);
		unionPlayer.setLRVolume(l,r);
		unionPlayer.setEqualizer(band60Hz, band230Hz, band910Hz, band3600Hz, band14000Hz);
	}

	public void setLRVolume(double valueL, double valueR) {
		naSetLRVolume(valueL, valueR);
	}


	private void removeListener() {
		this.listener = null;
	}
	public void prepare() {
		naJavaMethod();
		naSetSkipSwscale(0);


	}

	public void setDataSource(String mediaFilePath) {

		naInit(mediaFilePath);
	}


	public boolean isPlaying() {
		return flagPlay;
	}


	public void release() {
		// Unlike stop, release checks flagPlay, so a paused session is freed without calling
		// naStop.
		if (flagPlay==true) naStop();//ここでチェックする
		naFree();

		// Clearing the holder and its callback lets a later setDisplay attach a new holder,
		// because setDisplay only attaches while surfaceHolder is null.
		naSetSurface(null);
		if(surfaceHolder!=null)surfaceHolder.removeCallback(this);
		this.surfaceHolder = null;
		removeListener();
	}



	public void pause() {
		if (flagPlay==true) naPause();
		flagPlay=false;
	}


	public void start() {//スレッドセーフではないです。ですので、スレッド生成しないこのメソッド内に重い処理を投げないでください。ANRなります
		// The first start after construction or after stop launches native playback, and later
		// calls resume a paused session.
		if (flagStop==true){
			naPlay();

			flagStop=false;
			flagPlay=true;

			//速度設定の準備ができるまで待つ
			while(true){
				try{

					if (naGetSpeedPrepared()==false) Thread.sleep(0,10);//10ナノ秒未満には意味がないようですが取り敢えず書いておきます
					else break;
				}catch(Exception e){
					break;//ここでblockingさせたくないのでexception受けたらすぐに重い処理をsetPlaybackSpeedに任せる
				}
			}

			naSetPlaybackSpeed(speedInit);

			if (flagSetWHok == false && surfaceHolder!=null){

				setWidthHeight(surfaceHolder);
			}



		}else{
			// naResume runs only when paused, so calling start while already playing just keeps
			// flagPlay true.
			if (flagPlay==false) naResume();
			flagPlay=true;
		}
	}

	public int getCurrentPosition() {
		return naGetCurrentPosition();
	}

	public int getDuration() {
		return naGetDuration();
	}

	// ミリ秒を秒に変換してシークする
	public void seekTo(int msec) {
		// For example, 1500 ms becomes 1.5 seconds.
		naSeekTo(msec / 1000.0);
	}

	/**
	 * Only the first non-null holder is attached; later holders are ignored until release() clears
	 * surfaceHolder. A null holder detaches the native surface but keeps the holder and its callback.
	 */
	public void setDisplay(SurfaceHolder holder) {
		if (holder == null) {
			naSetSurface(null);
		} else {
			if (surfaceHolder == null) {
				Surface surface = holder.getSurface();
				surfaceHolder = holder;
				naSetSurface(surface);
				surfaceHolder.addCallback(this);
				naSetWidthHeight(surfaceHolder.getSurfaceFrame().width(),surfaceHolder.getSurfaceFrame().height());
			}
		}
	}

	public int getVideoWidth () {return naGetVideoWidth();}
	public int getVideoHeight () {return naGetVideoHeight();}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Resizes only during a started session, since before that start itself sizes the output.
		if (flagStop==false){
			setWidthHeight(holder);
			flagSetWHok=true;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {


	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		setListener(listener);
	}
	private void setListener(OnCompletionListener listener) {
		this.listener = listener;
	}

	//ネイティブスレッドから呼び出されるようにpublic
	public void jniOnCompletion() {
		// Completion is forwarded only while playing and with a listener set, and pausing first
		// makes isPlaying return false inside onCompletion2.
		if (flagPlay==true){
			if (listener != null) {
				pause();
				listener.onCompletion2(this);
			}
		}
	}

	public void setPlaybackSpeed(float arg) {
		this.speedInit=arg;
		naSetPlaybackSpeed(arg);
}

	public void setPitchSemiTones(double arg) {
		naSetPitchSemiTones(arg);

	}

	public void setReverbImpulsePathAndLenreverb(String reverbFilePath, int lenReverb,double reverbSoundScale) {
		naSetReverbImpulsePathAndLenreverb(reverbFilePath, lenReverb,reverbSoundScale);

	}

	/**
	 * Gives the size of native output, which setWidthHeight compares with the surface frame.
	 */
	int getBmpWidth(){
		return naGetBmpWidth();
	}

	int getBmpHeight(){
		return naGetBmpHeight();
	}


}
