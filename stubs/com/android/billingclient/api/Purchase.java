// Stand-in for the Play Billing client library: a purchase held by the stand-in store
// (state 1 = purchased). Only a test's own call to BillingClient.addOwnedPurchaseForTest makes one.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
	private final String sku;
	private final String purchaseToken;
	boolean acknowledged;

	Purchase(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public int getPurchaseState() {
		return 1;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public List<String> getSkus() {
		return Collections.singletonList(sku);
	}
}
