// Stand-in for the Google Mobile Ads rewarded video: a load finishes LOAD_MILLIS later on the main
// thread, and fails with the network error when the device is offline by then; show() plays the
// loaded "video" at once and grants one reward to the listener.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private static final int ERROR_CODE_INVALID_REQUEST = 1;
	private static final int ERROR_CODE_NETWORK_ERROR = 2;
	private static final long LOAD_MILLIS = 100;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;
	private boolean paused;

	public RewardedVideoAd(Context context) {
		this.context = context;
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * A listener that is null when the delay ends drops the result, so the ad never loads; the SDK
	 * loads from the network, not from a fixed delay.
	 */
	public void loadAd(final String adUnitId, AdRequest request) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				} else if (!online()) {
					listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
				} else {
					loaded = true;
					listener.onRewardedVideoAdLoaded();
				}
			}
		}, LOAD_MILLIS);
	}

	private boolean online() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Every callback, with the reward, fires within this call; the SDK plays a full-screen video
	 * and reports as the user watches, and may grant nothing.
	 */
	public void show() {
		if (!loaded || paused || listener == null) {
			return;
		}
		loaded = false;
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoStarted();
		listener.onRewardedVideoCompleted();
		listener.onRewarded(new RewardItem("reward", 1));
		listener.onRewardedVideoAdClosed();
	}

	public void pause(Context context) {
		paused = true;
	}

	public void resume(Context context) {
		paused = false;
	}

	public void destroy(Context context) {
		handler.removeCallbacksAndMessages(null);
		listener = null;
		loaded = false;
	}
}
