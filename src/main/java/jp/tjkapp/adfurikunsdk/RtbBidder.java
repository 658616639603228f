/*
 * Performs one real-time bid. onAdResponse builds a JSON bid request from the AdNetworkConfig,
 * posts it to bidUrl and waits for HttpClient.post to return. It parses the first bid of the first
 * seatbid into an RtbBidInfo carrying generated HTML. Every outcome, exceptions included, ends
 * with setSettings and callback.onAdLoaded, with the meta error code telling no bid (-4) apart
 * from failures (-7).
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RtbBidder implements AdRequestCallback {

    private final String bidUrl;
    private static final String TAG = "b0";

    /**
     * Builds a request with a single imp object. at and pos are fixed at 2 and 1; every other
     * value is copied straight from the config getter called on its line.
     */
    private String buildBidJson(AdNetworkConfig config, AdData data) throws JSONException{

        JSONObject json = new JSONObject();
        json.put("id", config.getTrackingUrl());

        json.put("at", 2);
        json.put("tmax", config.getAdCount());
        JSONArray imp = new JSONArray();
        json.put("imp", imp);
        JSONObject impObj = new JSONObject();
        imp.put(impObj);
        impObj.put("impid", config.getTrackingUrl());

        impObj.put("h", config.getSortOrder());
        impObj.put("w", config.getTimeout());
        impObj.put("pos", 1);

        JSONObject app = new JSONObject();
        json.put("app", app);
        app.put("aid", config.getAppId());
        app.put("name", config.getDescription());
        JSONArray cat = new JSONArray();
        app.put("cat", cat);
        cat.put(config.getLabel());
        app.put("domain", config.getTitle());

        JSONObject device = new JSONObject();
        json.put("device", device);
        device.put("ip", config.getClassName());
        device.put("ua", config.getIconUrl());
        device.put("language", config.getPackageName());
        device.put("ifa", config.getPlacementId());

        // restrictions is always present, even when it ends up empty.
        JSONObject restrictions = new JSONObject();
        json.put("restrictions", restrictions);


        if (config.getClickUrls() != null && config.getClickUrls().length > 0) {
            JSONArray bcat = new JSONArray();

            // Valid entries become single-key objects such as {"iab":"1"} for "IAB1". Invalid ones
            // are left out and add a warning to data.
            for (String category : config.getClickUrls()) {
                String[] param = parseCategory(category);
                if (!TextUtils.isEmpty(param[0])) {

                    JSONObject catObj = new JSONObject();
                    catObj.put(param[0], param[1]);

                    bcat.put(catObj);
                } else {
                    data.addWarning(new RtbWarningMessage("IllegalArgument bcat:" + category));
                }
            }
            restrictions.put("bcat", bcat);
        }

        if (config.getImpUrls() != null && config.getImpUrls().length > 0) {
            JSONArray badv = new JSONArray();
            for (String domain : config.getImpUrls()) {
                // Empty domains are dropped without a warning, and badv is still added even if
                // every domain was dropped.
                if (!TextUtils.isEmpty(domain)) {
                    JSONObject domainObj = new JSONObject();
                    domainObj.put("domain", domain);
                    badv.put(domainObj);
                }
            }
            restrictions.put("badv", badv);
        }

        return json.toString();
    }

    /**
     * Returns two strings that are both empty unless the input is IAB or SO followed only by
     * digits; the prefix is lowercased. For example, "SO12" gives ["so","12"], while "IAB" alone
     * or "IAB1-2" gives ["",""]. The do/while(false) lets each break reach the single return.
     */
    private String[] parseCategory(String category) {
        String[] ret = {"", ""};

        do {
            if (TextUtils.isEmpty(category)) {
                break;
            }

            String catName;

            if (category.startsWith("IAB")) {
                catName = "IAB";
            } else if (category.startsWith("SO")) {
                catName = "SO";
            } else {
                break;
            }

            String catId = category.substring(catName.length());
            if (catId.length() > 0 && TextUtils.isDigitsOnly(catId)) {
                ret[0] = catName.toLowerCase(Locale.ENGLISH);
                ret[1] = catId;
            }
        } while (false);

        return ret;
    }

    /**
     * Reads only seatbid[0].bid[0]. Missing keys make the JSON getters throw, and onAdResponse
     * turns that into -7. An empty price leaves bidInfo unchanged, which onAdResponse detects
     * through dealId.
     */
    private void parseResponse(RtbBidInfo bidInfo, String res, AdNetworkConfig config) throws JSONException {
        JSONObject json = new JSONObject(res);
        JSONArray seatbid = json.getJSONArray("seatbid");
        if (seatbid != null && seatbid.length() > 0) {
            JSONObject seat = seatbid.getJSONObject(0);
            if (seat != null) {
                JSONObject bid = seat.getJSONArray("bid").getJSONObject(0);
                if (bid != null) {
                    String price = bid.getString("price");
                    String bidId = bid.getString("impurl");
                    String clickUrl = bid.getString("clickurl");
                    String imgUrl = bid.getString("imgurl");

                    if (!TextUtils.isEmpty(price)) {
                        // htmlにはimgurlとclickurlをセットする
                        String clickAttr = TextUtils.htmlEncode(clickUrl);
                        String imgAttr = TextUtils.htmlEncode(imgUrl);
                        String html;
                        // getBidFloor() equal to 9 selects markup without the CSS media rules; any
                        // other value fixes the image at 320 or 640 px wide.
                        if (config.getBidFloor() != 9) {
                            html = "<html>" +
                                    "<head>" +
                                    "<base target=\"_blank\">" +
                                    "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />" +
                                    "<style>" +
                                    "img{width:320px;height: auto;}" +
                                    "@media screen and (min-width: 640px) and (orientation: portrait){img{width:640px;height:auto;}}" +
                                    "@media screen and (min-width:768px) and (orientation:landscape){img{width:640px;height: auto;}}" +
                                    "</style></head>" +
                                    "<body style='text-align:center;padding:0;margin:0;overflow:hidden;'>" +
                                    "<div style=\"text-align:center;\"><a href=\"" + clickAttr + "\"><img src=\"" + imgAttr + "\"></a></div></body>" +
                                    "</html>";
                        } else {
                            html = "<html><head><base target=\"_blank\"><meta http-equiv='Content-Type' content='text/html; charset=utf-8' /></head><body style='text-align:center;padding:0;margin:0;overflow:hidden;'>"
                                    + "<div style=\"text-align:center;\"><a href=\"" + clickAttr + "\"><img src=\"" + imgAttr + "\" width=\"100%%\"></a></div>"
                                    + "</body></html>";
                        }

                        // The price is parsed as a double and multiplied by the coefficient for
                        // "7000"; price "120.5" with coef 0.8 gives 96.4. A non-numeric price
                        // throws and ends as -7. The HTML is stored in dealId and impurl in bidId.
                        double coef = config.getPriceCoefficient("7000"); // rtb
                        bidInfo.secondPrice = new BackoffFactory().create(coef * Double.parseDouble(price));
                        bidInfo.bidId = bidId;
                        bidInfo.dealId = html;
                        bidInfo.currency = "7000";
                        bidInfo.priceMacro = "${SSP_WINNING_PRICE}";
                        bidInfo.secondPrice.calculate();
                    }
                }
            }
        }
    }

    public RtbBidder() {
        // The endpoint is chosen once per instance, according to HttpClient's test mode.
        bidUrl = (HttpClient.isTestMode())
                ? "https://tg.test.socdm.com/rtb/bid?id=8365&posall=RTB&proto=adfuri"
                : "https://adfuri.socdm.com/rtb/bid?id=17873&posall=RTB&proto=adfuri";
    }
    @Override
    public void onAdResponse(AdNetworkConfig config, AdLoadCallback callback) {
        AdData data = new RtbAdNetworkResult();

        String res;
        int responseCode;
        RtbBidInfo bidInfo = new RtbBidInfo();
        try {
            String req = buildBidJson(config, data);
            // Posted with getIconUrl() and getClassName(), the same values that fill device ua and
            // ip in the body.
            HttpClient.HttpResponse response = HttpClient.post(bidUrl, config.getLogger(), config.getIconUrl(), req, null, config.getClassName(), false);

            res = response.body;
            responseCode = response.statusCode;

            // A 200 with a body is parsed and gives -4 when no usable bid comes out. A 200 with an
            // empty body gives -7, and 204 gives -4. Any other status gives -7 plus a warning
            // holding the status and body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (!TextUtils.isEmpty(res)) {
                    parseResponse(bidInfo, res.trim(), config);
                    if (TextUtils.isEmpty(bidInfo.dealId)) {
                        data.setMeta(new ErrorCode(-4));
                    }
                } else {
                    data.setMeta(new ErrorCode(-7));
                }
            } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                data.setMeta(new ErrorCode(-4));
            } else {
                data.setMeta(new ErrorCode(-7));
                data.addWarning(RtbWarningMessage.createWarning("7000", response.statusCode, response.body));
            }

        } catch (Exception e) {
            // Any exception, including JSON and number parsing errors, is logged under TAG and
            // reported as -7.
            config.getLogger().errorWithDetail(TAG, e.getMessage(), e);
            data.setMeta(new ErrorCode(-7));
        }

        // bidInfo is attached even on failure, when it may hold no bid.
        data.setSettings(bidInfo);
        callback.onAdLoaded(data);
    }
}
