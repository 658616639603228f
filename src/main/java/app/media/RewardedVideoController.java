/*
 * Keeps one rewarded video ad loaded and reports earned rewards to a subclass through
 * onRewardGranted. initAds must run first. It maps the EEA consent status onto AppLovin's consent
 * flag and the npa extra, initializes the AdMob and AppLovin SDKs, and registers this object as
 * the ad listener. resumeAds starts a one-second poll on the Handler; each tick calls onPoll and,
 * while the network is up, requests an ad when none is loaded or loading. The load callbacks clear
 * the loading flag, and pauseAds removes the poll.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import app.util.AppUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galratix.SpeedChangeMusicPlayer.R;

/**
 * 広告を制御するクラス
 */
public abstract class RewardedVideoController implements RewardedVideoAdListener {

	private boolean consentGiven = true;

	// 動画広告用
	private RewardedVideoAd rewardedAd;
	/**
	 * Stops requests from overlapping. It is set before loadRewardedAd and cleared only by the
	 * loaded and failed-to-load callbacks.
	 */
	private boolean loading;
	private Handler handler;
	private Context context;
	private boolean personalized;

	/**
	 * The task reposts itself 1000 ms after each run, so it stops only when removeCallbacks in
	 * pauseAds or restartPolling removes it.
	 */
	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			onPoll();

			// Without a network the poll still reschedules itself, so loading resumes on a later
			// tick once the device is connected.
			if(AppUtils.isNetworkConnected(context)){
				// 広告読み込み
				if (rewardedAd != null && !loading && !rewardedAd.isLoaded()) {
					loading = true;
					loadRewardedAd();
				}
			}
			// キャンセルされるまでポーリングし続ける
			handler.postDelayed(this, 1000);
		}
	};

	public abstract void onRewardGranted();
	/**
	 * Hook called at the start of every poll tick, on the Handler's thread; it does nothing by
	 * default.
	 */
	public void onPoll() {
	}

	public RewardedVideoController(Context context){
		// new Handler() binds to the Looper of the constructing thread, so the object must be
		// created on a thread that has one.
		handler = new Handler();
		this.context = context;
	}

	private void restartPolling(){
		// Removing the task first means repeated resumeAds calls leave a single poll chain instead
		// of stacking several.
		handler.removeCallbacks(pollTask);
		handler.postDelayed(pollTask, 0);
	}


	private void loadRewardedAd() {
		if (!rewardedAd.isLoaded()) {
			Bundle extras = new Bundle();
			extras.putString("max_ad_content_rating", "G");
			// Non-personalized requests carry npa=1, and every request limits content to the G
			// rating.
			if(!personalized){
				extras.putString("npa", "1");
			}
			AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
			// The ad unit id comes from resources. The result arrives in onRewardedVideoAdLoaded
			// or onRewardedVideoAdFailedToLoad, and both clear the loading flag.
			rewardedAd.loadAd(context.getString(R.string.ad_unit_id_video), adRequest);
		}
	}

	/**
	 * 広告ロード
	 */
	public void initAds() {
		// ヨーロッパ圏用の同意
		if(ConsentInformation.getInstance(context.getApplicationContext()).isRequestLocationInEeaOrUnknown()){
			switch(ConsentInformation.getInstance(context).getConsentStatus()){
				case PERSONALIZED:
					personalized = true;
					consentGiven = true;
					break;
				case UNKNOWN:
				default:
					personalized = false;
					consentGiven = false;
					break;
			}
		}else{
			personalized = true;
			consentGiven = true;
		}
		
		// Outside the EEA, personalized is true, so AppLovin is told the user consented; inside
		// it, only a PERSONALIZED status gives consent.
		AppLovinPrivacySettings.setHasUserConsent(personalized,context);
		
		MobileAds.initialize(context, context.getString(R.string.ad_app_id));

		AppLovinSdk.initializeSdk(context);
		// rewardedAd is null until this line, so resumeAds does not start polling before initAds
		// has run.
		rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
		rewardedAd.setRewardedVideoAdListener(this);
		
		// Reset so that the first poll tick after resumeAds may request an ad.
		loading = false;
	}

	/**
	 * アプリでの広告リソースを解放する
	 */
	public void destroyAds(){
		if(rewardedAd != null){
			rewardedAd.destroy(context);
		}
	}

	/**
	 * アプリの広告を停止する
	 */
	public void pauseAds(){
		// The poll is stopped before pausing, so no new load is requested while paused.
		handler.removeCallbacks(pollTask);
		if(rewardedAd != null){
			rewardedAd.pause(context);
		}
	}

	/**
	 * アプリでの広告を再開する
	 */
	public void resumeAds(){
		if(rewardedAd != null){
			rewardedAd.resume(context);
			restartPolling();
		}
	}

	/**
	 * 広告が読み込めていたら表示させる。
	 */
	public void showRewardedAd() {
		if (rewardedAd != null) {
			// Nothing happens when no ad is ready yet.
			if (rewardedAd.isLoaded()) {
				rewardedAd.show();
			}
		}
	}

	/**
	 * 広告が読み込めているかどうか
	 * @return boolean
	 */
	public boolean isAdLoaded() {
		return rewardedAd.isLoaded();
	}

	@Override
	public void onRewarded(RewardItem reward) {
		// The reward amount and type are not passed on; subclasses only learn that a reward was
		// earned.
		onRewardGranted();
	}

	@Override
	public void onRewardedVideoAdClosed() {
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		// Clearing the flag lets the next poll tick, one second later, retry the load.
		loading = false;
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		loading = false;
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	@Override
	public void onRewardedVideoStarted() {
	}


}
