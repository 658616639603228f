/*
 * Manages one banner slot that either an AdMob AdView or an Adfurikun layout can fill, and both
 * views are found by id in the hosting Activity's layout. initAds must run first: it reads the EEA
 * consent status, initializes the Mobile Ads SDK and starts a banner load. The useAdfurikun flag
 * it leaves behind then decides which view resumeAds, showAds and hideAds act on. resumeAds looks
 * up the chosen view, shows and resumes it, and hides the other one. pauseAds and destroyAds call
 * through on whichever views have already been looked up. The Context is cast to Activity
 * throughout, so it must be one.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galratix.SpeedChangeMusicPlayer.R;

import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

/**
 * 広告を制御するクラス
 */
public class AdController{

	/**
	 * Decides whether hideAds, resumeAds and showAds work on the Adfurikun view or the AdMob view;
	 * it starts true and is reassigned by initAds.
	 */
	private boolean useAdfurikun = true;
	private FirebaseAnalytics analytics; //* Firebaseのanalyticsクラス */
	private AdView bannerView;//*AdMob広告用*/
	private AdfurikunLayout adfurikunView;//* あどふり広告用 */
	private Context context;

	public AdController(Context context){
		this.context = context;
	}


	/**
	 * アプリの広告を隠す
	 */
	public void hideAds(){
		if(useAdfurikun){
			if (context != null) ((Activity)context).findViewById(R.id.adfurikun).setVisibility(View.GONE);
		}else{
			if (context != null) ((Activity)context).findViewById(R.id.adView).setVisibility(View.GONE);
		}
	}
	/**
	 * 広告ロード
	 */
	public void initAds(){
		analytics = FirebaseAnalytics.getInstance(context);
		// Stays true outside the EEA. It is cleared for an EEA or unknown location unless the
		// stored consent status is PERSONALIZED.
		boolean personalized = true;
		// ヨーロッパ圏用の同意
		if(ConsentInformation.getInstance(context.getApplicationContext()).isRequestLocationInEeaOrUnknown()){
			switch(ConsentInformation.getInstance(context).getConsentStatus()){
				case PERSONALIZED:
					useAdfurikun = true;
					break;
				// UNKNOWN and every other status, such as NON_PERSONALIZED, fall through to this
				// branch.
				case UNKNOWN:
				default:
					useAdfurikun = false;
					personalized = false;
					break;
			}
		}else{
			useAdfurikun = true;
		}
		useAdfurikun = false;
		MobileAds.initialize(context, context.getString(R.string.ad_app_id));
		

		// initAds must be called after the Activity's layout is set, because the banner is found
		// by id and loadAd below needs a non-null view.
		bannerView = (AdView)((Activity)context).findViewById(R.id.adView);

		Bundle extrasForAdMob = new Bundle();
		// Every banner request asks for ads rated G at most.
		extrasForAdMob.putString("max_ad_content_rating", "G");
		// "npa" is added only for an EEA or unknown region with a consent status other than
		// PERSONALIZED.
		if(!personalized){
			extrasForAdMob.putString("npa", "1");
		}
		AdRequest bannerAdRequest = new AdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, extrasForAdMob)
			.build();
		bannerView.loadAd(bannerAdRequest);
	}
	
	/**
	 * アプリでの広告リソースを解放する
	 */
	public void destroyAds(){
		// Each view is destroyed only if it was looked up earlier. adfurikunView stays null unless
		// resumeAds ran with useAdfurikun set.
		if(adfurikunView != null){
			adfurikunView.destroy();
		}
		if(bannerView != null){
			bannerView.destroy();
		}
	}

	/**
	 * アプリの広告を停止する
	 */
	public void pauseAds(){
		if(adfurikunView != null){
			adfurikunView.pauseAds();
		}
		if(bannerView != null){
			bannerView.pause();
		}
	}

	/**
	 * アプリでの広告を再開する
	 */
	public void resumeAds(){
		if(useAdfurikun){
			// The view is looked up here rather than in initAds, so pauseAds and destroyAds reach
			// the Adfurikun view only after resumeAds has run in that mode.
			adfurikunView = (AdfurikunLayout)((Activity)context).findViewById(R.id.adfurikun);
			if(adfurikunView != null){
				adfurikunView.resumeAds();
				adfurikunView.setVisibility(View.VISIBLE);
			}
			if (context != null) ((Activity)context).findViewById(R.id.adView).setVisibility(View.GONE);
		}else{
			bannerView = (AdView)((Activity)context).findViewById(R.id.adView);
			if(bannerView != null){
				bannerView.setVisibility(View.VISIBLE);
				bannerView.resume();
			}
			if (context != null) ((Activity)context).findViewById(R.id.adfurikun).setVisibility(View.GONE);
		}
	}

	/**
	 * アプリの広告を再び表示する
	 */
	public void showAds(){
		// Only toggles visibility. Unlike resumeAds it neither looks views up again nor hides the
		// other view, so it does nothing while the chosen view has not been looked up yet.
		if(useAdfurikun){
			if(adfurikunView != null){
				adfurikunView.setVisibility(View.VISIBLE);
			}
		}else{
			if(bannerView != null){
				bannerView.setVisibility(View.VISIBLE);
			}
		}
	}
}
