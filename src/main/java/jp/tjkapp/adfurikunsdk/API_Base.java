/*
 * Subclasses fill a ContentResult inside getContent and can read single settings from their JSON
 * parameter through getParamValue, which never throws. getAdContent calls getContent directly and
 * returns only after it does, so any slow work there holds up the caller.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Base of the adapters that AdModel loads by class name for type-2 entries. getAdContent is what
 * AdModel calls; it hands the entry's parameter to the adapter's getContent and copies the result
 * and the creative back into the AdContent.
 */
public abstract class API_Base {

    public static class ApiControlParam {
        public String userAgent;
    }

    public abstract void getContent(AdContentLoader.ContentResult data, String sdkVersion, String sdk_ver_no, String parameter, ApiControlParam param, AdLogger logger, int req_status);

    public void getAdContent(Context context, AdResponse.AdContent adContent, String slotId, String parameter, String extras, AdLogger logger, int bannerKind) {
        AdContentLoader.ContentResult data = new AdContentLoader.ContentResult();
        ApiControlParam param = new ApiControlParam();
        param.userAgent = DeviceInfo.getUserAgent(context);
        // Both version strings are passed as empty, and bannerKind travels as req_status.
        getContent(data, "", "", parameter, param, logger, bannerKind);
        adContent.resultCode = data.resultCode;
        // A null creative keeps whatever adType the content already held, while resultCode is
        // always overwritten.
        if (data.content != null) {
            adContent.adType = data.content;
        }
    }

    /**
     * The parameter is a JSON object of the adapter's settings; a missing key gives "".
     */
    protected String getParamValue(String parameter, String key) {
        try {
            // Malformed JSON falls into the catch and also gives "".
            return new JSONObject(parameter).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
