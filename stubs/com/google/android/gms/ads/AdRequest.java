// Stand-in for the Google Mobile Ads AdRequest: keeps the network extras a request carries.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
	private final Map<Class<?>, Bundle> extras;

	private AdRequest(Map<Class<?>, Bundle> extras) {
		this.extras = extras;
	}

	public static final class Builder {
		private final Map<Class<?>, Bundle> extras = new HashMap<>();

		/**
		 * The extras are only kept; no request is sent, unlike the SDK, which hands them to the
		 * named adapter.
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
			extras.put(adapter, bundle);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new HashMap<>(extras));
		}
	}
}
