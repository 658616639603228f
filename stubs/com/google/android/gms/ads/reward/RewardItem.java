// Stand-in for the Google Mobile Ads reward item: what a watched rewarded video grants.
package com.google.android.gms.ads.reward;

/**
 * Type and amount are kept but cannot be read, as the SDK's getType and getAmount are absent.
 */
public final class RewardItem {
	private final String type;
	private final int amount;

	public RewardItem(String type, int amount) {
		this.type = type;
		this.amount = amount;
	}
}
