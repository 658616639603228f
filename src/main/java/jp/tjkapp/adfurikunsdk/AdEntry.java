/*
 * Turns a slot's JSON settings into AdEntry objects and appends them to a BannerConfig. Every key
 * except type is optional: missing strings become "" and missing flags become 0. A missing type or
 * a non-integer weight throws JSONException and stops the parse, and the entries added before it
 * stay in the config.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One ad entry of a slot's settings. The settings string is a JSON array of objects:
 * {"type":1, "class_name":"", "key":"", "ad_type":"<creative html or adapter parameter>",
 *  "extras":"", "id":"...", "adnetwork_key":"...", "skip_empty_check":0, "skip_blank_check":0,
 *  "weights":{"<language>":weight, ...}}
 */
public class AdEntry {
    public int type;
    public String className;
    public String key;
    public String adType;
    public String extras;
    /**
     * Language code to Integer weight; after parseSettings it is empty, never null.
     */
    public HashMap weights;
    public String id;
    public int skipEmptyCheck;
    public int skipBlankCheck;
    public String adnetworkKey;

    /**
     * Adds the entries of the settings to the config and totals their weights per language.
     */
    public static void parseSettings(Context context, String slotId, BannerConfig config, String settings, AdLogger logger, boolean fromCache) throws JSONException {
        // A settings string that is not a JSON array throws before any entry is added.
        JSONArray list = new JSONArray(settings);
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            AdEntry entry = new AdEntry();
            entry.type = o.getInt("type");
            entry.className = o.optString("class_name", "");
            entry.key = o.optString("key", "");
            entry.adType = o.optString("ad_type", "");
            entry.extras = o.optString("extras", "");
            entry.id = o.optString("id", "");
            entry.adnetworkKey = o.optString("adnetwork_key", "");
            entry.skipEmptyCheck = o.optInt("skip_empty_check", 0);
            entry.skipBlankCheck = o.optInt("skip_blank_check", 0);
            // Always a fresh map, so entries without a weights object get an empty map rather than
            // null.
            entry.weights = new HashMap();
            JSONObject w = o.optJSONObject("weights");
            if (w != null) {
                Iterator it = w.keys();
                while (it.hasNext()) {
                    String language = (String) it.next();
                    entry.weights.put(language, Integer.valueOf(w.getInt(language)));
                }
            }
            config.adEntries.add(entry);
        }
        // Runs once after all entries are in, so the totals cover the whole list; it is skipped
        // when a parse step above throws.
        config.accumulateWeights();
    }
}
