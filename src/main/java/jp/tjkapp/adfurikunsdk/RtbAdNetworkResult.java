/*
 * Wraps one RTB bid's RtbBidInfo behind the AdData interface, alongside an error status and a
 * warning list, and reads most answers straight from the RtbBidInfo fields. setSettings must run
 * before any bid-based getter, since those getters dereference the stored info directly. play
 * discards everything, after which those getters and getMeta no longer return usable data.
 */
package jp.tjkapp.adfurikunsdk;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * RTB応札結果を保持する
 */
class RtbAdNetworkResult implements AdData {

    private RtbBidInfo rtbBasicResult;
    /**
     * Code 0 is the starting status until setMeta replaces it.
     */
    private ErrorCode resultStatus = new ErrorCode(0);
    /**
     * Warnings are only appended and cleared in this class; nothing here reads them back.
     */
    private ArrayList<RtbWarningMessage> warnings;

    public RtbAdNetworkResult() {
        warnings = new ArrayList<>();
    }

    @Override
    public float getExchangeRate() {
        return rtbBasicResult.exchangeRate;
    }

    @Override
    public String getAdNetworkKey() {
        // The network key comes from the bid info's currency field.
        return rtbBasicResult.currency;
    }

    @Override
    public ErrorCode getMeta() {
        return resultStatus;
    }

    @Override
    public String getImageUrl() {
        return rtbBasicResult.dealId;
    }

    @Override
    public BackoffFactory.BackoffStep getSecondPrice() {
        return rtbBasicResult.secondPrice;
    }

    @Override
    public void addWarning(RtbWarningMessage item) {
        warnings.add(item);
    }

    @Override
    public void setMeta(ErrorCode meta) {
        resultStatus = meta;
    }

    @Override
    public void play() {
        // 保持内容を破棄する
        clearWarnings();
        // After this, getMeta returns null and every bid-based getter throws NullPointerException,
        // so the object is spent.
        resultStatus = null;
        rtbBasicResult = null;
    }

    @Override
    public String getPriceMacro() {
        return rtbBasicResult.priceMacro;
    }

    @Override
    public boolean isReady() {
        return rtbBasicResult.valid;
    }

    @Override
    public void setSettings(RtbBidInfo item) {
        rtbBasicResult = item;
    }

    @Override
    public String getLabel() {
        return rtbBasicResult.bidId;
    }

    public void clearWarnings() {
        warnings.clear();
    }

    /**
     * ロギング用
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("Class: " + getClass().getCanonicalName() + "\n");
        builder.append("mRTBBasicResultData:\n");
        // A discarded or never-filled result logs only the header, which avoids dereferencing null
        // in the loop below.
        if (rtbBasicResult == null) {
            return builder.toString();
        }

        // リフレクションですべてのfieldを表示する
        for (Field field : rtbBasicResult.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                builder.append(field.getName() + " = " + field.get(rtbBasicResult) + "\n");
                if (field.get(rtbBasicResult) instanceof String[]) {
                    builder.append("data:[");
                    for (String str : (String[]) field.get(rtbBasicResult)) {
                        builder.append(str + ",");
                    }
                    builder.append("]\n");
                }
            } catch (IllegalAccessException e) {
                builder.append(field.getName() + " = access denied\n");
            }
        }
        return builder.toString();
    }
}
