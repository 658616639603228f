/*
 * Holds the outcome of one ad request: the slot, a status where requestAd treats 0 as success and
 * negative codes as failures, the creation time in epoch milliseconds, the config and entry used,
 * and the filled content. AdContent fields start as empty strings or false, except nativeAd,
 * trackers and extras, which start null.
 */
package jp.tjkapp.adfurikunsdk;

import java.util.Date;
import java.util.HashMap;

public class AdResponse {

    public String slotId;
    public int status;
    public long timestamp;

    public BannerConfig config;
    public AdEntry entry;
    public AdContent content;

    public static class AdContent {
        public int resultCode = 0;
        public String adapterClassName = "";
        public String adapterKey = "";
        public String adType = "";
        public AdRequestInfo nativeAd = null;
        public String title = "";
        public String description = "";
        public String iconUrl = "";
        public String imageUrl = "";
        public boolean clickable = false;
        public String clickUrl = "";
        public String impressionUrl = "";
        public String videoUrl = "";
        public boolean video = false;
        public String template = "";
        public HashMap trackers;
        public HashMap extras;
    }

    public AdResponse(String slotId) {
        this.slotId = slotId;
        this.status = 0;
        this.timestamp = new Date().getTime();
    }
}
