/*
 * Single callback that receives an ad once it has loaded.
 */
package jp.tjkapp.adfurikunsdk;

interface AdLoadCallback {
    void onAdLoaded(AdData ad);
}
