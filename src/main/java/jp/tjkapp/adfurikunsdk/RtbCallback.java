package jp.tjkapp.adfurikunsdk;

/**
 * Single callback delivering the RTB result as an ad.
 */
interface RtbCallback {
    void recieveRTBResult(AdData rtb);
}
