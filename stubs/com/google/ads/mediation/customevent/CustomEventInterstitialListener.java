// Stand-in for the legacy mediation interstitial listener: only its type is used.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
}
