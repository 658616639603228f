// Stand-in for the Play Billing client library (com.android.billingclient.api.BillingClient): a
// local store that answers unpaid. It lists the app's one in-app product with a price, holds no
// purchases, and every purchase flow ends cancelled, unpaid. Only a test's own call to
// addOwnedPurchaseForTest puts an owned purchase in the store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int SERVICE_DISCONNECTED = -1;
	private static final int ITEM_UNAVAILABLE = 4;

	/** The store's catalogue of in-app products: id and display price. */
	private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
	static {
		CATALOGUE.put("001_noads", "$2.99");
	}
	private static final List<Purchase> owned = new ArrayList<>();

	private final PurchasesUpdatedListener listener;
	private boolean connected;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** Test hook: the store then holds an owned, not yet acknowledged purchase of the product. */
	public static void addOwnedPurchaseForTest(String sku) {
		owned.add(new Purchase(sku, "token-" + sku + "-" + owned.size()));
	}

	/** Test hook: empties the store's purchases again. */
	public static void clearOwnedPurchasesForTest() {
		owned.clear();
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/**
	 * Setup succeeds at once on the caller's thread, and onBillingServiceDisconnected is never
	 * called; the library binds to the Play service and reports later.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		connected = true;
		stateListener.onBillingSetupFinished(new BillingResult(OK));
	}

	public void endConnection() {
		connected = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> found = new ArrayList<>();
		// The listener is told before this returns, and only "inapp" ids are found, so a "subs"
		// query answers OK with an empty list where the library looks up subscriptions.
		if (connected && "inapp".equals(params.type)) {
			for (String sku : params.skus) {
				if (CATALOGUE.containsKey(sku)) {
					found.add(new SkuDetails(sku, CATALOGUE.get(sku)));
				}
			}
		}
		responseListener.onSkuDetailsResponse(new BillingResult(connected ? OK : SERVICE_DISCONNECTED), found);
	}

	public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
		List<Purchase> list = connected && "inapp".equals(type) ? new ArrayList<>(owned) : new ArrayList<Purchase>();
		responseListener.onQueryPurchasesResponse(new BillingResult(connected ? OK : SERVICE_DISCONNECTED), list);
	}

	/**
	 * Ignores whether the client is connected, so it never answers SERVICE_DISCONNECTED after
	 * endConnection as the library does.
	 */
	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
		for (Purchase purchase : owned) {
			if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
				purchase.acknowledged = true;
				responseListener.onAcknowledgePurchaseResponse(new BillingResult(OK));
				return;
			}
		}
		responseListener.onAcknowledgePurchaseResponse(new BillingResult(ITEM_UNAVAILABLE));
	}

	/** The flow starts for a listed product and then ends cancelled: nothing is paid or owned. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!connected || params.skuDetails == null || !CATALOGUE.containsKey(params.skuDetails.getSku())) {
			return new BillingResult(ITEM_UNAVAILABLE);
		}
		if (listener != null) {
			listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null);
		}
		return new BillingResult(OK);
	}
}
