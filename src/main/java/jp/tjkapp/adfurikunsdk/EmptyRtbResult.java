package jp.tjkapp.adfurikunsdk;

/**
 * Fixed placeholder result whose setters do nothing. getSecondPrice returns null, so
 * RtbMediator.onAdLoaded drops it and doRtb replaces it with a no-bid result.
 */
class EmptyRtbResult implements AdData {
    @Override
    public float getExchangeRate() {
        return 1.0F;
    }

    @Override
    public String getAdNetworkKey() {
        return "0000";
    }

    @Override
    public ErrorCode getMeta() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public BackoffFactory.BackoffStep getSecondPrice() {
        return null;
    }

    @Override
    public void addWarning(RtbWarningMessage warning) {
    }

    @Override
    public void setMeta(ErrorCode meta) {
    }

    @Override
    public void play() {
    }

    @Override
    public String getPriceMacro() {
        return "{SSP_WINNING_PRICE}";
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setSettings(RtbBidInfo settings) {
    }

    @Override
    public String getLabel() {
        return "";
    }
}
