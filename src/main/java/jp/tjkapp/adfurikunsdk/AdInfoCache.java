/*
 * Serves one BannerConfig per app key from a static map, so every instance shares one cache. A
 * live entry is returned without any network call. An expired one stays in the map until a
 * successful fetch replaces it, and a failed fetch leaves it there and returns null.
 * getBannerConfig does its network I/O on the calling thread.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Slot configs by app key: a live cached one, or else one fetched from the ad server
 * (GET <base URL>/getinfo?app_id=<key>), which then lives for CACHE_INTERVAL.
 */
class AdInfoCache {
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, one hour.
     */
    private static final long CACHE_INTERVAL = 60L * 60 * 1000;
    private static final HashMap<String, BannerConfig> cache = new HashMap<String, BannerConfig>();

    private final Context context;

    AdInfoCache(Context context) {
        this.context = context;
    }

    /**
     * Static and synchronized on the class, the same lock the put in getBannerConfig takes.
     */
    static synchronized BannerConfig getCached(String appKey) {
        return cache.get(appKey);
    }

    /**
     * Null when the key is empty or the config cannot be fetched or read; never throws.
     */
    BannerConfig getBannerConfig(String appKey) {
        try {
            BannerConfig config = getCached(appKey);
            if (config != null && !config.isExpired()) {
                return config;
            }
            // Checked after the cache lookup, so an empty key still reaches the map but is never
            // fetched or stored.
            if (appKey == null || appKey.length() == 0) {
                return null;
            }
            AdLogger logger = AdLogger.getInstance(context);
            HttpClient.HttpResponse resp = HttpClient.get(HttpClient.baseUrl() + "/getinfo?app_id=" + HttpClient.enc(appKey),
                    logger, DeviceInfo.getUserAgent(context), false);
            // Any status other than 200 is logged and gives null, including the -1 of a request
            // that failed.
            if (resp.statusCode != HttpURLConnection.HTTP_OK) {
                logger.errorText(AdConfig.TAG, "getinfo status " + resp.statusCode);
                return null;
            }
            config = BannerConfig.parse(context, appKey, resp.body, false);
            if (config != null) {
                config.setExpireTime(System.currentTimeMillis() + CACHE_INTERVAL);
                synchronized (AdInfoCache.class) {
                    cache.put(appKey, config);
                }
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
