// Stand-in for the Play Billing client library (com.android.billingclient.api): the result of a
// billing call, a response code (0 = OK, 1 = user cancelled, 4 = item unavailable).
package com.android.billingclient.api;

public class BillingResult {
	private final int responseCode;

	BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
