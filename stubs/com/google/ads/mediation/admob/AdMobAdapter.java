// Stand-in for the AdMob mediation adapter class: only its class object names the extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
	private AdMobAdapter() {
	}
}
