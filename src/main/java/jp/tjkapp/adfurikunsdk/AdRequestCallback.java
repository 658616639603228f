/*
 * Receives a network config and the callback that later reports the loaded ad.
 */
package jp.tjkapp.adfurikunsdk;

interface AdRequestCallback {
    void onAdResponse(AdNetworkConfig adNetworkConfig, AdLoadCallback callback);
}
