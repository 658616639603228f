/*
 * Real-time bid requester tagged "7003". onAdResponse builds an OpenRTB-style JSON request from
 * AdNetworkConfig, posts it to a fixed endpoint, and parses the first bid into an RtbBidInfo whose
 * dealId holds a complete HTML page around the creative. Every path ends by attaching that
 * RtbBidInfo to an AdData and calling onAdLoaded exactly once. Each failure sets an ErrorCode meta
 * on the AdData.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BypassBidRequester implements AdRequestCallback {

    private static final String TAG = "y";

    private final String endpointUrl;

    public BypassBidRequester() {

        HttpClient.isStaging();
        endpointUrl = "https://f.bid.bypass.jp/bid-adf";
    }

    /**
     * Config getters feed the request fields as written. For example, getIconUrl becomes device.ua
     * and getClassName becomes device.ip, the same values passed to HttpClient.post as user agent
     * and IP. Blocked categories that fail isIabCategory are left out and reported as warnings on
     * adData rather than failing the request.
     */
    private String buildBidJson(AdNetworkConfig networkConfig, AdData adData) throws JSONException {
        JSONObject requestObj = new JSONObject();
        requestObj.put("id", networkConfig.getTrackingUrl());
        requestObj.put("at", 2);
        requestObj.put("tmax",
                networkConfig.getAdCount());

        if (networkConfig.getClickUrls() != null && networkConfig.getClickUrls().length > 0) {
            JSONArray bcat = new JSONArray();
            for (String urlString : networkConfig.getClickUrls()) {
                if (isIabCategory(urlString)) {
                    bcat.put(urlString);
                } else {
                    adData.addWarning(new RtbWarningMessage("IllegalArgument bcat:" + urlString));
                }
            }
            requestObj.put("bcat", bcat);
        }

        if (networkConfig.getImpUrls() != null && networkConfig.getImpUrls().length > 0) {
            JSONArray badv = new JSONArray();
            for (String urlString : networkConfig.getImpUrls()) {
                badv.put(urlString);
            }
            requestObj.put("badv", badv);
        }

        JSONArray imp = new JSONArray();
        requestObj.put("imp", imp);

        // A single impression with a fixed 320x50 banner, matching the 320px image width styled in
        // the wrapper page built by parseBidResponse.
        JSONObject imp1 = new JSONObject();
        imp.put(imp1);

        imp1.put("id", "1");
        imp1.put("instl", 0);
        imp1.put("tagid",
                networkConfig.getAppId());


        JSONObject banner = new JSONObject();
        imp1.put("banner", banner);

        banner.put("w", 320);
        banner.put("h", 50);
        banner.put("id",
                networkConfig.getAppId());
        banner.put("pos", 1);

        JSONObject app = new JSONObject();
        requestObj.put("app", app);

        app.put("id",
                networkConfig.getAppId());

        JSONArray cat = new JSONArray();
        app.put("cat", cat);
        cat.put(networkConfig.getLabel());

        app.put("domain",
                networkConfig.getTitle());

        JSONObject device = new JSONObject();
        requestObj.put("device", device);
        device.put("dnt", 0);
        device.put("ua",
                networkConfig.getIconUrl());
        device.put("ip",
                networkConfig.getClassName());
        device.put("os", "Android");


        JSONObject user = new JSONObject();
        requestObj.put("user", user);

        user.put("id",
                networkConfig.getPlacementId());

        return requestObj.toString();
    }

    /**
     * Reads only the first seatbid and its first bid. The getJSONArray, getJSONObject and
     * getString calls throw JSONException when a key or index is missing, which onAdResponse maps
     * to -7.
     */
    private void parseBidResponse(RtbBidInfo bidInfo,
                                  String responseBody,
                                  AdNetworkConfig networkConfig) throws JSONException {
        JSONObject responseJson = new JSONObject(responseBody);
        JSONArray seatBids = responseJson.getJSONArray("seatbid");
        JSONObject seatBid1 = seatBids.getJSONObject(0);
        if (seatBid1 == null) {
            return;
        }

        JSONArray bids = seatBid1.getJSONArray("bid");
        JSONObject bid1 = bids.getJSONObject(0);
        if (bid1 == null) {
            return;
        }

        String price = bid1.getString("price");
        String creative = bid1.getString("adm");

        // The price is scaled by the "7003" coefficient before BackoffFactory wraps it;
        // coefficient 0.8 and price "1.5" give 1.2.
        double calced = networkConfig.getPriceCoefficient("7003") * Double.parseDouble(price);
        bidInfo.secondPrice = new BackoffFactory().create(calced);
        bidInfo.bidId = "";
        // dealId carries the whole HTML page, and onAdResponse treats an empty dealId as no bid.
        bidInfo.dealId = "<html><head><base target=\"_blank\"><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /><style>img{width:320px;height: auto;}@media screen and (min-width: 640px) and (orientation: portrait){img{width:640px;height:auto;}}@media screen and (min-width:768px) and (orientation:landscape){img{width:640px;height: auto;}}</style></head><body style='text-align:center;padding:0;margin:0;overflow:hidden;'>" + creative + "</body></html>";
        bidInfo.currency = "7003";
        bidInfo.secondPrice.calculate();
    }

    /**
     * Accepts "IAB" followed by digits and an optional dash with more digits. "IAB3" and "IAB3-1"
     * pass; "IAB", "iab3" and "IAB3-" fail.
     */
    private boolean isIabCategory(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        String  iabString = "IAB";
        String tail = null;

        if (str.startsWith(iabString))
        {
            tail = iabString;
        }

        if (tail == null) {
            return false;
        }

        String checkAfter = str.substring(tail.length());
        return checkAfter.matches("\\d+(-\\d+)?");
    }


    @Override
    public void onAdResponse(final AdNetworkConfig networkConfig, final AdLoadCallback callback) {
        AdData adData = new RtbAdNetworkResult();
        RtbBidInfo bidInfo = new RtbBidInfo();

        try {
            String bidRequestJson = buildBidJson(networkConfig, adData);
            HttpClient.HttpResponse bidResponse = HttpClient.post(endpointUrl,
                    networkConfig.getLogger(),
                    networkConfig.getIconUrl(), // UserAgent
                    bidRequestJson,
                    null,
                    networkConfig.getClassName(), // IPアドレス
                    false);

            // A 200 with a non-empty body is parsed; an empty 200 body sets -7. A 204 sets -4. Any
            // other status sets -7 and records a warning holding the status and body.
            if (bidResponse.statusCode == HttpURLConnection.HTTP_OK) {
                if (!TextUtils.isEmpty(bidResponse.body)) {
                    parseBidResponse(bidInfo, bidResponse.body.trim(), networkConfig);
                    if (TextUtils.isEmpty(bidInfo.dealId)) {
                        adData.setMeta(new ErrorCode(-7));
                    }
                } else {
                    adData.setMeta(new ErrorCode(-7));
                }
            } else if (bidResponse.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                adData.setMeta(new ErrorCode(-4));
            } else {
                adData.setMeta(new ErrorCode(-7));

                RtbWarningMessage warning = RtbWarningMessage.createWarning("7003", bidResponse.statusCode, bidResponse.body);
                adData.addWarning(warning);
            }
        } catch (Exception e) {
            networkConfig.getLogger().errorWithDetail(TAG, e.getMessage(), e);
            adData.setMeta(new ErrorCode(-7));
        }
        // bidInfo is attached even on failure, so the callback always receives settings, left at
        // their defaults when parsing never ran.
        adData.setSettings(bidInfo);
        callback.onAdLoaded(adData);
    }
}
