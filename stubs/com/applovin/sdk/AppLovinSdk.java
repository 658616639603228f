// Stand-in for the AppLovin SDK entry point: initialising only marks it initialised.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
	private static boolean initialized;

	private AppLovinSdk() {
	}

	/**
	 * Only sets a flag that nothing reads; the SDK's own initialisation runs set-up in the
	 * background.
	 */
	public static void initializeSdk(Context context) {
		initialized = true;
	}
}
