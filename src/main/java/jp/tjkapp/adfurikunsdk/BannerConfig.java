/*
 * Parses a slot's JSON configuration into banner settings and a list of ad entries, then picks
 * entries to serve. parse reads the known keys, base64-decodes html_format, and passes the
 * settings string and this config to AdEntry.parseSettings. Entries are chosen either by a
 * weighted draw against per-language totals built by accumulateWeights, or in round-robin order.
 * copyFrom gives this config its own entry list and weight map but shares the source's entry
 * objects and Random.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerConfig {
    /**
     * Epoch milliseconds. It starts at 0, so a config counts as expired until setExpireTime sets a
     * later time.
     */
    private long expireTime;
    public long cycleTime;
    public String htmlFormat;
    public int bannerKind;
    public String bgColor;

    // banner_kind をカテゴリ(0〜4)に分類する
    public static final int[] groupZero = {0, 1, 3, 4, 5, 6, 7, 8};
    public static final int[] groupOne = {9};
    public static final int[] groupTwo = {10};
    public static final int[] groupThree = {11};
    /**
     * Kinds 2 and 12 are in none of these groups.
     */
    public static final int[] groupFour = {13};

    public boolean taOff;

    public ArrayList adEntries;

    /**
     * Next position for round-robin selection. It wraps to 0 after the last entry.
     */
    private int roundRobinIndex;
    /**
     * Sum of entry weights for each language. accumulateWeights fills it, and selectEntry uses it
     * as the draw range.
     */
    private HashMap languageWeights;
    private Random random;

    private String settingsKey;

    private String nullToEmpty(String v) {
        return (v != null) ? v : "";
    }

    /**
     * Searches the groups in order and returns the first match. Kind 9 gives 1, kind 13 gives 4,
     * and a kind in no group, such as 2, 12 or the default -1, gives -1.
     */
    public static int categoryOf(int kind) {
        int category = -1;

        for (int v : groupZero) {
            if (kind == v) return 0;
        }
        for (int v : groupOne) {
            if (kind == v) return 1;
        }
        for (int v : groupTwo) {
            if (kind == v) return 2;
        }
        for (int v : groupThree) {
            if (kind == v) return 3;
        }
        for (int v : groupFour) {
            if (kind == v) return 4;
        }


        return category;
    }

    /**
     * Passes null to the copy constructor, so only initDefaults runs.
     */
    public BannerConfig() {
        this(null);
    }

    private void initDefaults() {
        expireTime = 0L;
        cycleTime = 30L;
        htmlFormat = "";
        bannerKind = -1;
        bgColor = "ffffff";
        taOff = false;

        adEntries = new ArrayList();
        languageWeights = new HashMap();
        random = new Random();
        roundRobinIndex = 0;
    }

    public String getSettingsKey() {
        return settingsKey;
    }


    /**
     * Adds each entry's weight for each language on top of the totals already stored, so a second
     * call counts every weight again. Example: entries weighted ja=3 and ja=2 give ja=5. A missing
     * or non-Integer weight throws inside the try, prints a stack trace and is skipped.
     */
    protected void accumulateWeights() {
        Iterator it = adEntries.iterator();

        while (it.hasNext()) {
            AdEntry adEntry = (AdEntry) it.next();
            Iterator it2 = adEntry.weights.keySet().iterator();

            while (it2.hasNext()) {
                String language = (String) it2.next();

                try {
                    int w = ((Integer) adEntry.weights.get(language)).intValue();
                    if (languageWeights.containsKey(language))
                        w += ((Integer) languageWeights.get(language)).intValue();
                    languageWeights.put(language, Integer.valueOf(w));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns null for null or empty input and on any JSONException, and unknown keys are ignored.
     * ta_off is true only when its value is exactly 1. A malformed base64 html_format makes
     * Base64.decode throw IllegalArgumentException, which the catch below does not handle.
     */
    public static BannerConfig parse(Context context, String slot_id, String config_json, boolean from_cache) {
        AdLogger logger = AdLogger.getInstance(context);
        if (TextUtils.isEmpty(config_json)) return null;

        BannerConfig config = new BannerConfig();

        try {
            JSONObject jObj = new JSONObject(config_json);

            Iterator iKey = jObj.keys();
            while (iKey.hasNext()) {
                String key = (String) iKey.next();

                if ("cycle_time".equals(key)) {
                    config.cycleTime = jObj
                        .getLong(key);
                } else if ("html_format".equals(key)) {
                    config.htmlFormat = new String(Base64.decode(jObj.getString(key),
                        Base64.DEFAULT));
                } else if ("banner_kind".equals(key)) {
                    config.bannerKind = jObj
                        .getInt(key);
                } else if ("bg_color".equals(key)) {
                    config.bgColor = jObj
                        .getString(key);
                } else if ("ta_off".equals(key)) {
                    config.taOff = 1 == jObj
                            .getInt(key);
                } else if ("settings".equals(key)) {
                    AdEntry.parseSettings(context,
                        slot_id,
                        config,
                        jObj
                            .getString(key),
                        logger,
                        from_cache);
                }
            }
        } catch (JSONException e) {
            logger.errorText(AdConfig.TAG, "JSONException");
            logger.error(AdConfig.TAG, e);
            config = null;
        }

        return config;
    }


    /**
     * With per_device, draws r from 0 to total-1 for the device language, or for
     * AdConfig.DEFAULT_LANGUAGE when that language has no total. It then adds up entry weights
     * until the sum passes r. Example: weights 3 and 2 give a total of 5; r from 0 to 2 picks the
     * first entry, and 3 or 4 picks the second. Returns null when the total is missing or 0.
     */
    public AdEntry selectEntry(boolean per_device) {
        AdEntry selectedEntry = null;

        if (per_device) {
            // 言語ごとの重みで抽選する
            String language = Locale.getDefault().getLanguage();
            if (!languageWeights.containsKey(language)) {
                language = AdConfig.DEFAULT_LANGUAGE;
            }

            int totalWeight = languageWeights.containsKey(language) ? ((Integer) languageWeights.get(language)).intValue()
                : 0;

            if ((totalWeight > 0) && (adEntries != null)) {
                int r = random.nextInt(totalWeight);
                int p = 0;

                Iterator it = adEntries.iterator();
                while (it.hasNext()) {
                    AdEntry entry = (AdEntry) it.next();

                    if (entry.weights.containsKey(language)) {
                        p += ((Integer) entry.weights.get(language)).intValue();
                    }
                    // This is the same test as p > r. An entry with no weight for the language
                    // leaves p unchanged, so it can never be picked.
                    if (p - 1 >= r) {
                        selectedEntry = entry;
                        break;
                    }
                }
            }
        } else {

            // 順番に選択する
            selectedEntry = (AdEntry) adEntries.get(roundRobinIndex++);
            // The index wraps after use, so three entries are picked in the order 0, 1, 2, 0. An
            // empty list makes the get above throw IndexOutOfBoundsException first.
            if (roundRobinIndex >= adEntries.size()) {
                roundRobinIndex = 0;
            }

        }
        return selectedEntry;
    }

    /**
     * True once the current time reaches expireTime, and always true while expireTime is still 0.
     */
    public boolean isExpired() {
        long now = new Date().getTime();

        return (now >= this.expireTime);
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * roundRobinIndex carries over, so round-robin picking continues where the source left off.
     * Weights are replaced only when the source has some; otherwise this config keeps its current
     * map. A null bgColor becomes an empty string. The method relies on languageWeights already
     * existing, which initDefaults ensures.
     */
    public void copyFrom(BannerConfig anotherConfig) {
        this.expireTime = anotherConfig.expireTime;
        this.cycleTime = anotherConfig.cycleTime;
        this.htmlFormat = anotherConfig.htmlFormat;
        this.bannerKind = anotherConfig.bannerKind;
        this.bgColor = nullToEmpty(anotherConfig.bgColor);
        this.taOff = anotherConfig.taOff;

        this.adEntries = new ArrayList();
        if (anotherConfig.adEntries != null) {
            adEntries.clear();
            adEntries.addAll(anotherConfig.adEntries);
        }

        if ((anotherConfig.languageWeights != null) && (anotherConfig.languageWeights.size() > 0)) {
            this.languageWeights.clear();
            this.languageWeights.putAll(anotherConfig.languageWeights);
        }

        this.random = anotherConfig.random;
        this.roundRobinIndex = anotherConfig.roundRobinIndex;
    }

    public BannerConfig(BannerConfig anotherConfig) {
        initDefaults();
        if (null != anotherConfig) copyFrom(anotherConfig);
    }
}
