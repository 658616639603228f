/*
 * Small device queries for the banner package: the user agent, the test-mode setting and whether a
 * cached config can serve ads.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.webkit.WebSettings;

class DeviceInfo {
    static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // Falls back to the JVM's http.agent property, or "" when that is unset.
            return System.getProperty("http.agent", "");
        }
    }

    /**
     * 0 logs, 1 does not; any other value leaves it to the manifest meta-data adfurikun_test.
     */
    static int getTestMode(Context context) {
        // Always -1 here, so the manifest meta-data decides.
        return -1;
    }

    /**
     * True when a live slot config with at least one entry has been fetched for the key.
     */
    static boolean hasAdAvailable(Context context, String appKey) {
        BannerConfig config = AdInfoCache.getCached(appKey);
        // Reads only the cache and never fetches.
        return config != null && !config.isExpired() && !config.adEntries.isEmpty();
    }
}
