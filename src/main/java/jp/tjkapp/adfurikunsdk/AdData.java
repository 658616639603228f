package jp.tjkapp.adfurikunsdk;

/**
 * Common view of a loaded ad: readiness, identity, price and attached metadata.
 */
interface AdData {
    void play();
    boolean isReady();
    String getTag();
    String getAdId();
    BackoffFactory.BackoffStep getFormat();
    String getImageUrl();
    String getLabel();
    void setMeta(ErrorCode meta);
    ErrorCode getMeta();
    void setCallback(RtbWarningMessage callback);
    void setSettings(RtbBidInfo settings);
    float getPrice();
}
