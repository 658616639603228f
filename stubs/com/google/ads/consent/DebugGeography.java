// Stand-in for the Google ads consent SDK: a forced request location for testing.
package com.google.ads.consent;

public enum DebugGeography {
	/**
	 * Only the EEA value exists here; the SDK also has disabled and not-EEA values.
	 */
	DEBUG_GEOGRAPHY_EEA
}
