/*
 * Constants read across the banner package: log tags, the result codes a beacon starts from, the
 * default refresh period and the fallback language.
 */
package jp.tjkapp.adfurikunsdk;

/**
 * Fixed values of the banner package.
 */
class AdConfig {
    /**
     * Tag under which HttpClient, AdEvent and AdInfoCache log their errors.
     */
    public static final String TAG = "adfurikun";
    public static final String LOG_TAG = "adfurikun_beacon";
    // BeaconRequestThread keeps this until a beacon answers with another status.
    public static final int DEFAULT_RESULT_CODE = 0;
    public static final int NOT_CONNECTED_CODE = -1;
    // milliseconds between two ads until a slot config gives its cycle_time
    public static final long DEFAULT_REFRESH_INTERVAL = 30000L;
    // weights key used when the device language has no weight in the slot config
    public static final String DEFAULT_LANGUAGE = "en";
}
