/*
 * Collects bid results through setAd and picks a winner in getAd under a second-price rule: the
 * top bid's price step is adjusted using the runner-up's before that bid's result is returned.
 * Results accumulate in a list and getAd reads all of them, so every bid must be added before
 * getAd is called.
 */
package jp.tjkapp.adfurikunsdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RtbAuctionCalculator implements AdSlot {

    /**
     * 応札結果を保持
     */
    private List<AdData> results;

    /**
     * 応札結果のうち、有効な入札金額をリスト化
     */
    private List<BackoffFactory.BackoffStep> sortedPrices;

    private AdLogger logger;

    /**
     * コンストラクタ
     *
     * @param logger ロガー
     */
    private RtbAuctionCalculator(AdLogger logger) {
        results = new ArrayList<>();
        sortedPrices = new ArrayList<>();
        this.logger = logger;
    }

    /**
     * This is the only way to build an instance, since the constructor is private.
     */
    public static RtbAuctionCalculator create(AdLogger logger) {
        return new RtbAuctionCalculator(logger);
    }

    @Override
    public AdData getAd() {
        logger.trace(AdConfig.TAG, "--calculate start--");

        if (results.size() < 1) { // 応札がなければ、エラーデータを返す
            return new EmptyRtbResult();
        }
        if (results.size() == 1) { // 応札が1件なら、結果をそのまま返す
            AdData singleResult = results.get(0);
            // A lone bid has no runner-up, so its price is calculated on its own.
            singleResult.getSecondPrice().calculate();
            return singleResult;
        }
        logger.trace(AdConfig.TAG, "--calculate multi start --");

        // 以下、応札が2件以上の場合

        // 応札結果の、入札額だけ取り出したリスト
        List<BackoffFactory.BackoffStep> priceListByResult = new ArrayList<>();
        int idx = 0; // 入札数のカウント

        for (AdData info : results) {
            BackoffFactory.BackoffStep data = info.getSecondPrice();
            // Results without a price step are left out of both lists, so they cannot win.
            if (data == null) { // 入札額がない場合
                continue;
            }

            sortedPrices.add(data);
            priceListByResult.add(data);
            logger.trace(AdConfig.TAG, "--calculate cnt:" + String.valueOf(++idx) + ", responce price:" + data.getBaseValue() + "--");
        }

        // Ordering comes from BackoffStep's compareTo; the code treats index 0 as the winning
        // price and index 1 as the runner-up.
        Collections.sort(sortedPrices); // 入札額のリストをsort

        BackoffFactory.BackoffStep firstPrice = sortedPrices.get(0);
        BackoffFactory.BackoffStep secondPrice = sortedPrices.get(1);

        logger.trace(AdConfig.TAG, "--- first price result ---");
        logger.trace(AdConfig.TAG, "---" + firstPrice.toString() + "---");

        logger.trace(AdConfig.TAG, "--- first price result ---");
        logger.trace(AdConfig.TAG, "---" + secondPrice.toString() + "---");

        // 単一のインスタンスに対して計算を行う
        // secondが0以下の場合、firstPrice単独で計算
        if (secondPrice.getBaseValue() <= 0f) {
            firstPrice.calculate();
        } else { // 第１優先の単価を第２優先の単価に変更する
            secondPrice.applyTo(firstPrice);
        }

        // firstPriceと等しいものをresultsの中から引っ張りだす
        int appropreciateIdx = priceListByResult.indexOf(firstPrice);
        AdData finalResult = results.get(appropreciateIdx);
        priceListByResult.clear();

        logger.trace(AdConfig.TAG, "--- second price adnetwork key:" + finalResult.getAdNetworkKey() + "---");
        logger.trace(AdConfig.TAG, "--- second price result price:" + finalResult.getSecondPrice().getResultValue() + "---");

        return finalResult;
    }

    /**
     * 入札情報をセットする
     *
     * @param data セットする情報
     */
    @Override
    public void setAd(AdData data) {
        results.add(data);
        // Logs via Android's Log rather than the injected AdLogger.
        Log.d(AdConfig.TAG, "RTBResult attach ADN:" + data.getAdNetworkKey() + ", EC:" + data.getMeta().getCode());
    }
}
