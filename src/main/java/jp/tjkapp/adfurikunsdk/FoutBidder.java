/*
 * Runs one real-time bid request and always hands a result to the load callback. onAdResponse
 * builds an OpenRTB-style JSON body from AdNetworkConfig getters via buildBidRequest and posts it
 * to the bid endpoint. On a 200 reply it reads the first bid into an RtbBidInfo via
 * parseBidResponse. Error codes and warnings collect on one AdData object. That object always
 * receives the RtbBidInfo and is passed to onAdLoaded exactly once, whether the bid succeeded or
 * failed.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FoutBidder implements AdRequestCallback {
    private static final String TAG = "a0";

    // リアルタイムビディング用の情報
    private final String bidUrl = HttpClient.isTestMode()
            ? "https://bid-adfurikun.fout.jp/?xid=adfurikun-test" : "https://bid-adfurikun.fout.jp/?xid=adfurikun";

    public FoutBidder() {}

    @Override
    public void onAdResponse(AdNetworkConfig runtimeData, AdLoadCallback callback) {
        // Both objects are created before the try so the catch and the final callback can use them
        // even when building or sending the request throws.
        AdData networkData = new RtbAdNetworkResult();
        RtbBidInfo rbi = new RtbBidInfo();

        try {
            String bidRequest = buildBidRequest(runtimeData, networkData);
            AdLogger al = runtimeData.getLogger();
            HttpClient.HttpResponse responseInfo = HttpClient.post(
                    bidUrl,
                    al,
                    runtimeData.getIconUrl(),
                    bidRequest,
                    null,
                    runtimeData.getClassName(),
                    false
            );

            switch (responseInfo.statusCode) {
                case HttpURLConnection.HTTP_OK: {
                    if (!TextUtils.isEmpty(responseInfo.body)) {
                        String body = responseInfo.body.trim();
                        parseBidResponse(rbi, body, runtimeData);
                        // dealId is the success marker: parseBidResponse sets it only after price,
                        // iurl and adm have all been read from the first bid.
                        if (TextUtils.isEmpty(rbi.dealId)) {
                            networkData.setMeta(new ErrorCode(-7));
                        }
                    } else {
                        networkData.setMeta(new ErrorCode(-7));
                    }
                    break;
                }
                case HttpURLConnection.HTTP_NO_CONTENT: {
                    networkData.setMeta(new ErrorCode(-4));
                    break;
                }
                default: {
                    networkData.setMeta(new ErrorCode(-7));
                    // Unexpected statuses also record a warning with the status code and raw body,
                    // under the same "7001" key that parseBidResponse uses for the price
                    // coefficient and currency.
                    networkData.addWarning(
                            RtbWarningMessage.createWarning(
                                    "7001",
                                    responseInfo.statusCode,
                                    responseInfo.body
                            )
                    );
                }
            }
        } catch (Exception e) {
            // JSON build errors, network failures and parse failures such as a missing seatbid or
            // a non-numeric price all end here with -7.
            runtimeData.getLogger().errorWithDetail(TAG, e.getMessage(), e);
            networkData.setMeta(new ErrorCode(-7));
        }

        // Settings are attached on every path, so after a failure the callback gets an RtbBidInfo
        // that may be empty or partly filled.
        networkData.setSettings(rbi);
        callback.onAdLoaded(networkData);
    }

    private String buildBidRequest(AdNetworkConfig runtimeData, AdData networkData)
            throws JSONException {
        JSONObject main = new JSONObject();
        // The imp id below uses the same getTrackingUrl value, so the request and its single
        // impression share one identifier.
        main.put("id", runtimeData.getTrackingUrl()); // 要求元のアプリ側が自由に割り振る、一意のID
        main.put("at", 2);                            // auction type 2:second price
        main.put("tmax", 200);                        // exchangeへの最大リクエスト時間（ｍｓ）

        // カテゴリ情報
        // IAB形式で送信されるものはそのまま通し、それ以外と無効なものは通知して落とす
        if (runtimeData.getClickUrls() != null && runtimeData.getClickUrls().length > 0) {
            // Example: input {"IAB1-2", "foo", ""} gives bcat ["IAB1-2"] and two warnings; if
            // every entry is rejected, an empty bcat array is still sent.
            JSONArray bcat = new JSONArray();
            for (String cat : runtimeData.getClickUrls()) {
                if (isIabCategory(cat)) {
                    bcat.put(cat);
                } else {
                    networkData.addWarning(new RtbWarningMessage("IllegalArgument bcat:" + cat));
                }
            }
            main.put("bcat", bcat);
        }

        // ドメイン
        if (runtimeData.getImpUrls() != null && runtimeData.getImpUrls().length > 0) {
            JSONArray badv = new JSONArray();
            for (String url : runtimeData.getImpUrls()) {
                // Empty entries are dropped silently here, unlike bcat, and each kept entry is
                // wrapped in its own object under "domain".
                if (!TextUtils.isEmpty(url)) {
                    JSONObject domainObj = new JSONObject();
                    domainObj.put("domain", url);
                    badv.put(domainObj);
                }
            }
            main.put("badv", badv);
        }

        // imp情報
        JSONArray imps = new JSONArray();
        main.put("imp", imps);

        JSONObject imp = new JSONObject();
        imps.put(imp);
        imp.put("id", runtimeData.getTrackingUrl());   // id

        JSONObject banner = new JSONObject();
        imp.put("banner", banner);
        // Width and height come from the getTimeout and getSortOrder values; pos is always 1.
        banner.put("w", runtimeData.getTimeout());     // 広告幅
        banner.put("h", runtimeData.getSortOrder());   // 広告高さ
        banner.put("pos", 1);                          // バナーの位置

        // bidFloor
        if (runtimeData.getWeight() > 0f) {
            imp.put("bidfloor", String.valueOf(runtimeData.getWeight()));    // 最低落札見積価格（価格）
            imp.put("bidfloorcur", "JPY"); // 最低落札見積価格（通貨）
        }

        JSONObject app = new JSONObject();
        main.put("app", app);
        app.put("id", runtimeData.getAppId());            // app id
        app.put("name", runtimeData.getDescription());    // app名（表示名）
        app.put("bundle", runtimeData.getTitle());        // app name（パッケージ名）
        JSONArray cat = new JSONArray();
        app.put("cat", cat);
        cat.put(runtimeData.getLabel());                  // カテゴリー

        JSONObject device = new JSONObject();
        main.put("device", device);
        // The getClassName and getIconUrl values also go to HttpClient.post, so the request body
        // and the HTTP call carry the same values.
        device.put("ip", runtimeData.getClassName());               // クライアント端末のIPアドレス
        device.put("ua", runtimeData.getIconUrl());                 // User Agent
        device.put("ifa", runtimeData.getPlacementId());            // 広告識別子
        device.put("language", runtimeData.getPackageName());       // 言語
        device.put("os", "Android");                                // OS

        return main.toString();
    }

    private void parseBidResponse(RtbBidInfo rbi, String body, AdNetworkConfig runtimeData)
            throws JSONException {
        // Only the first seatbid and its first bid are read; a missing key or empty array throws
        // JSONException, which onAdResponse turns into -7.
        JSONObject bidObj = new JSONObject(body).getJSONArray("seatbid").getJSONObject(0);
        if (bidObj != null) {
            JSONObject bid = bidObj.getJSONArray("bid").getJSONObject(0);
            if (bid != null) {
                String winPrice = bid.getString("price");     // 落札額
                String nurl = bid.getString("iurl");
                String adm = bid.getString("adm");            // クリエイティブ
                // Example: a coefficient of 0.9 and a price of "200" give 180.0; a non-numeric
                // price throws NumberFormatException.
                double price = runtimeData.getPriceCoefficient("7001")
                        * Double.parseDouble(winPrice);

                rbi.secondPrice = new BackoffFactory().create(price);

                // iurlを画像URLに、クリエイティブのタグをpayloadに入れる
                rbi.bidId = nurl;
                // The payload is a full HTML page that wraps adm with image width rules. A script
                // appended after it queues the getPlacementId value as device_id and then loads a
                // sync script asynchronously.
                rbi.dealId = "<html><head><base target=\"_blank\">" +
                        "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />" +
                        "<style>" +
                        "img{width:320px;height: auto;}" +
                        "@media screen and (min-width: 640px) and (orientation: portrait){img{width:640px;height:auto;}}" +
                        "@media screen and (min-width:768px) and (orientation:landscape){img{width:640px;height: auto;}}" +
                        "</style></head><body style='text-align:center;padding:0;margin:0;overflow:hidden;'>"
                        + adm + "<script type=\"text/javascript\">" +
                        " var _fout_queue = _fout_queue || {}; " +
                        "if (_fout_queue.device_id_sync === void 0) _fout_queue.device_id_sync = {};" +
                        " if (_fout_queue.device_id_sync.queue === void 0) _fout_queue.device_id_sync.queue = []; " +
                        "_fout_queue.device_id_sync.queue.push({'src': 'adfurikun','device_id': '" + runtimeData.getPlacementId() + "'});" +
                        "(function() { var el = document.createElement('script'); el.type = 'text/javascript'; el.async = true;" +
                        " el.src = (('https:' == document.location.protocol) ? 'https://' : 'http://') + 'js.fout.jp/device_id_sync.js'; " +
                        "var s = document.getElementsByTagName('script')[0]; s.parentNode.insertBefore(el, s);})();" +
                        "</script></body></html>";
                rbi.currency = "7001";
                // calculate runs last, after every other field of rbi has been set.
                rbi.secondPrice.calculate();
            }
        }
    }

    /**
     * Accepts "IAB" followed by digits and an optional hyphen with more digits. For example,
     * "IAB12-3" leaves "12-3", which matches. "IAB" leaves "", and "IAB1-" leaves "1-", so both
     * fail. "iab1" fails the case-sensitive prefix check.
     */
    private boolean isIabCategory(String cat) {
        if (!TextUtils.isEmpty(cat)) {
            String iabPrefix = "IAB";
            String temp = cat.startsWith(iabPrefix) ? iabPrefix : null;
            if (temp != null) {
                temp = cat.substring(iabPrefix.length());
                return temp.matches("\\d+(-\\d+)?");
            }
        }
        return false;
    }
}
