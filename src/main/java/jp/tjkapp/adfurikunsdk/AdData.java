/*
 * Declares what a loaded ad exposes: playback and readiness, pricing values, image and label,
 * error metadata, warnings and bid settings.
 */
package jp.tjkapp.adfurikunsdk;

interface AdData {
    void play();
    boolean isReady();
    String getPriceMacro();
    String getAdNetworkKey();
    BackoffFactory.BackoffStep getSecondPrice();
    String getImageUrl();
    String getLabel();
    void setMeta(ErrorCode meta);
    ErrorCode getMeta();
    void addWarning(RtbWarningMessage warning);
    void setSettings(RtbBidInfo settings);
    float getExchangeRate();
}
