/*
 * Holds one ad through a matching setter and getter pair.
 */
package jp.tjkapp.adfurikunsdk;

interface AdSlot {
    void setAd(AdData ad);
    AdData getAd();
}
