// Stand-in for the Google Mobile Ads entry point: remembers the app id and hands out the rewarded
// video ad of a context.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private static String appId;

	private MobileAds() {
	}

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
	}

	/**
	 * Each call builds a new ad, while the SDK hands out one shared instance.
	 */
	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (appId == null) {
			throw new IllegalStateException("MobileAds.initialize has not been called");
		}
		return new RewardedVideoAd(context);
	}
}
