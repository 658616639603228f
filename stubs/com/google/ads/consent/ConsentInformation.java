// Stand-in for the Google ads consent SDK (com.google.ads.consent.ConsentInformation), with no
// server: the consent status is kept in the app's own preferences file, so it holds across calls
// and instances. The request location is outside the EEA unless setDebugGeography(EEA) says
// otherwise, as a test may.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
	private static final String PREFS = "consent_stand_in";
	private final SharedPreferences prefs;
	private final List<String> testDevices = new ArrayList<>();

	private ConsentInformation(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
	}

	public void setConsentStatus(ConsentStatus status) {
		prefs.edit().putString("status", status.name()).commit();
	}

	/**
	 * Test devices are stored but never read here; the SDK applies debug geography only on listed
	 * test devices.
	 */
	public void addTestDevice(String hashedDeviceId) {
		testDevices.add(hashedDeviceId);
	}

	public void setDebugGeography(DebugGeography geography) {
		prefs.edit().putBoolean("eea", geography == DebugGeography.DEBUG_GEOGRAPHY_EEA).commit();
	}

	public boolean isRequestLocationInEeaOrUnknown() {
		return prefs.getBoolean("eea", false);
	}

	/** Answers at once with the kept status; without a publisher id the update fails. */
	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		if (publisherIds == null || publisherIds.length == 0) {
			listener.onFailedToUpdateConsentInfo("No publisher id");
			return;
		}
		listener.onConsentInfoUpdated(getConsentStatus());
	}
}
