/*
 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
 */
package jp.tjkapp.adfurikunsdk;

class Constants {
    // how long a stored advertising ID is used before it is fetched again (ms)
    public static final long IDFA_CACHE_INTERVAL = 24L * 60 * 60 * 1000;
}
