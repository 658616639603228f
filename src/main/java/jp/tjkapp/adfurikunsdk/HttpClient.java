/*
 * Wraps HttpURLConnection with fixed 10-second timeouts. get and post both go through request,
 * which sends an optional UTF-8 body, reads the whole response as UTF-8 (error responses included)
 * and always disconnects. Beacon URLs are built from the base URL plus URL-encoded query values,
 * so a null value is sent as an empty parameter. encrypt is separate from the requests and shares
 * only the logger.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * HTTP for the banner package. The ad server's base URL is the setting BASE_URL_PROPERTY (a system
 * property); the slot config, impression and click beacons are asked of it. No method throws or
 * returns null: a failed request gives status -1 and an empty body.
 */
class HttpClient {
    static final String BASE_URL_PROPERTY = "adfurikun.base_url";
    /**
     * Applied both to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 10000;

    static class HttpResponse {
        /**
         * Stays -1, with body "", when the request fails before a status arrives.
         */
        int statusCode = -1;
        String body = "";
    }

    static class EncryptResult {
        String value = "";
    }

    /**
     * An unset property gives "", so every URL then lacks a protocol; new URL throws, and request
     * turns that into status -1.
     */
    static String baseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY, "");
        // Strips one trailing slash ("x/" gives "x"), so callers can always append "/" and a path.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static boolean isTestMode() {
        return false;
    }

    static boolean isStaging() {
        return false;
    }

    /** Click beacon: the slot (networkKey) and the entry id (adId) of the clicked ad. */
    static HttpResponse sendBeacon(String networkKey, String adId, AdLogger logger, String userAgent, String idfa, String appId) {
        return get(beaconUrl("click", networkKey, adId, idfa, appId) , logger, userAgent, false);
    }

    /** Impression beacon, also carrying the price (extraParam). */
    static HttpResponse sendBeaconWithExtra(String networkKey, String adId, AdLogger logger, String userAgent, String idfa, String extraParam, String appId) {
        // The price is appended last and URL-encoded like the other values.
        return get(beaconUrl("imp", networkKey, adId, idfa, appId) + "&price=" + enc(extraParam), logger, userAgent, false);
    }

    private static String beaconUrl(String kind, String slotId, String adId, String idfa, String appId) {
        // With base B this gives "B/<kind>?app_id=<slot>&ad_id=<id>&idfa=<idfa>&rec=<app>", with
        // each value URL-encoded.
        return baseUrl() + "/" + kind + "?app_id=" + enc(slotId) + "&ad_id=" + enc(adId) + "&idfa=" + enc(idfa) + "&rec=" + enc(appId);
    }

    static String enc(String value) {
        try {
            // null encodes as "", so a missing value still yields "name=" in the query; UTF-8 is a
            // standard charset, so the catch is not reached for that reason.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static HttpResponse get(String url, AdLogger logger, String userAgent, boolean unused) {
        return request("GET", url, logger, userAgent, null, null);
    }

    /** A JSON body when body is given, else the params as a form. */
    static HttpResponse post(String url, AdLogger logger, String userAgent, String body, HashMap params, String ip, boolean unused) {
        String type = "application/json";
        // An explicit body wins, and params are then ignored.
        if (body == null) {
            type = "application/x-www-form-urlencoded";
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Object o : params.entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    // Pairs are joined with "&" in the map's iteration order; values pass through
                    // String.valueOf, so a null value is sent as "null".
                    form.append(form.length() > 0 ? "&" : "").append(enc(String.valueOf(e.getKey()))).append('=').append(enc(String.valueOf(e.getValue())));
                }
            }
            body = form.toString();
        }
        return request("POST", url, logger, userAgent, body, type);
    }

    private static HttpResponse request(String method, String url, AdLogger logger, String userAgent, String body, String contentType) {
        HttpResponse resp = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            // GET passes a null body, so only POST opens the output stream.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            resp.statusCode = conn.getResponseCode();
            // Status 400 and above reads the error stream, which may be null; the body then stays
            // "".
            InputStream in = resp.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                in.close();
                resp.body = buf.toString("UTF-8");
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.errorWithDetail(AdConfig.TAG, method + " " + url + ": ", e);
            }
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resp;
    }

    /**
     * Encrypts a price with AES under the SHA-256 of the key (first 16 bytes); cipherParam names
     * the transformation, AES/ECB/PKCS5Padding when empty. The value is URL-safe Base64, or "" on
     * failure.
     */
    static EncryptResult encrypt(String key, String plaintext, AdLogger logger, String cipherParam) {
        EncryptResult result = new EncryptResult();
        try {
            // SHA-256 gives 32 bytes; keeping the first 16 makes an AES-128 key.
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
            Cipher cipher = Cipher.getInstance(TextUtils.isEmpty(cipherParam) ? "AES/ECB/PKCS5Padding" : cipherParam);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps the result on
            // one line, so it can go into a query string.
            result.value = Base64.encodeToString(cipher.doFinal(plaintext.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            if (logger != null) {
                logger.error(AdConfig.TAG, e);
            }
        }
        return result;
    }
}
