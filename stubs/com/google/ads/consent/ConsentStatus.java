// Stand-in for the Google ads consent SDK (com.google.ads.consent): the user's recorded ad consent.
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN,
	NON_PERSONALIZED,
	PERSONALIZED
}
