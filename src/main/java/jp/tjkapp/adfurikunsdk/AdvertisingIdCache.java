/*
 * Caches the device advertising ID and its limit-ad-tracking flag in private shared preferences,
 * with the ID Base64-encoded, and reads them back. storeAdvertisingId asks the Google Play
 * services client only when no timestamp is stored or the stored one is at least
 * IDFA_CACHE_INTERVAL milliseconds old. That client call blocks and may not run on the main
 * thread. getIdfa only reads the cache, so it returns an empty string until a store has succeeded.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;

public abstract class AdvertisingIdCache {

    public static void storeAdvertisingId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("adfurikun_adpref.dat",
                Context.MODE_PRIVATE);
        // -1 marks that no ID has ever been stored.
        long time = pref.getLong("idfa_time", -1);
        long now = new Date().getTime();
        // Refresh only when nothing is cached or the cached value has expired
        if (time == -1 || Constants.IDFA_CACHE_INTERVAL <= (now - time)) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info == null) return;

                String id = info.getId();
                boolean limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                // An empty ID leaves the old cache and timestamp untouched, so the next call
                // queries again.
                if (!TextUtils.isEmpty(id)) {
                    id = new String(Base64.encode(id.getBytes(), Base64.NO_WRAP));
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("idfa", id);
                    editor.putBoolean("idfa_limit",
                            limitAdTrackingEnabled);
                    editor.putLong("idfa_time", now);
                    // commit writes synchronously, so the ID, flag and timestamp are stored
                    // together before this returns.
                    editor.commit();
                }

            } catch (Exception e) {
                // Any failure is only logged and leaves the cache as it was.
                e.printStackTrace();
            }
        }
    }

    public static String getIdfa(Context context) {
        String id = "";
        SharedPreferences pref = context.getSharedPreferences("adfurikun_adpref.dat",
                Context.MODE_PRIVATE);

        boolean limit = pref.getBoolean("idfa_limit", false);
        // When the stored flag says tracking is limited, the stored ID is ignored and an empty
        // string is returned.
        if (!limit) {
            id = pref.getString("idfa", "");
            if (!TextUtils.isEmpty(id)) {
                try {
                    id = new String(Base64.decode(id, Base64.NO_WRAP));

                } catch (Exception e) {
                    // A value that fails to decode counts as no ID.
                    id = "";
                }
            }
        }
        return id;
    }
}
