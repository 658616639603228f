/*
 * Holds one ad network's settings exactly as handed to the constructor and exposes them through
 * getters with no setters. The arrays and the JSON object are kept by reference, so whoever built
 * them can still change them. Beyond plain reads, the class does two things: it turns per-network
 * price settings into a usable price multiplier, and it dumps every field for logging.
 */
package jp.tjkapp.adfurikunsdk;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告ネットワーク設定保持クラス
 */
class AdNetworkConfig {

	private String adnetworkName;
	private String appId;
	private float weight;
	private int timeout;
	private int sortOrder;
	private String label;
	private String[] impUrls;
	private String[] clickUrls;
	private int bidFloor;
	private String placementId;
	private String iconUrl;
	private String title;
	private String description;
	private String className;
	private String trackingUrl;
	private int adCount;
	private String packageName;
	private String[] extras;
    private JSONObject priceSettings;
    private AdLogger logger;

	public AdNetworkConfig(String adnetworkName, String appId,
						   float weight, int timeout, int sortOrder, String label,
						   String[] impUrls, String[] clickUrls, int bidFloor,
						   String placementId, String className,
						   String iconUrl, String title, String description, String adnetworkTrackingUrl,
						   int adCount, String packageName, String[] extras,
						   JSONObject priceSettings, AdLogger logger) {

		this.adnetworkName = adnetworkName;
		this.appId = appId;
		this.weight = weight;
		this.timeout = timeout;
		this.sortOrder = sortOrder;
		this.label = label;
		this.impUrls = impUrls;
		this.clickUrls = clickUrls;
		this.bidFloor = bidFloor;
		this.placementId = placementId;
		this.iconUrl = iconUrl;
		this.title = title;
		this.description = description;
		this.className = className;
		// The constructor's adnetworkTrackingUrl argument is what getTrackingUrl later returns.
		this.trackingUrl = adnetworkTrackingUrl;
		this.adCount = adCount;
		this.packageName = packageName;
		this.extras = extras;
        this.priceSettings = priceSettings;
        this.logger = logger;
	}
	public String getAppId() {
		return appId;
	}
	public String getDescription() {
		return description;
	}
	public String[] getImpUrls() {
		return impUrls;
	}
	public int getBidFloor() {
		return bidFloor;
	}
	public String[] getClickUrls() {
		return clickUrls;
	}
	public String getLabel() {
		return label;
	}
	public float getWeight() {
		return weight;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public String getClassName() {
		return className;
	}
	public String getPlacementId() {
		return placementId;
	}
	public String getPackageName() {
		return packageName;
	}
    public AdLogger getLogger() {
        return logger;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Looks up adNetworkKey in priceSettings and reads its price_coefficient as a float. A missing
     * key or entry throws JSONException, which is swallowed so the default of 1.0 stays.
     */
    public float getPriceCoefficient(String adNetworkKey) {
        float rate = 1.0f;
        try {
            rate = (float) priceSettings.getJSONObject(adNetworkKey).getDouble("price_coefficient");
        } catch (JSONException ignored) {
        }

        // Non-positive coefficients fall back to 1: a stored 0.8 yields 0.8, while 0 or -0.5
        // yields 1.0, so the multiplier never zeroes or flips a price.
        return (rate <= 0) ? 1f : rate;
    }

	public String[] getExtras() {
		return extras;
	}
	public int getAdCount() {
		return adCount;
	}
	public String getTrackingUrl() {
		return trackingUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public int getTimeout() {
		return timeout;
	}

	/**
	 * ロギング用
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("Class: " + getClass().getCanonicalName() + "\n");
		builder.append("Settings:\n");

		// リフレクションですべてのfieldを表示する
		for (Field field : getClass().getDeclaredFields()) {
			try {
				field.setAccessible(true);
				builder.append(field.getName() + " = " + field.get(this) + "\n");
				// An array field first prints as its reference, then as its items, each followed
				// by a comma, so {"a","b"} gives data:[a,b,]. A null array fails instanceof and
				// prints only the first line.
				if (field.get(this) instanceof String[]) {
					builder.append("data:[");
					for (String str : (String[])field.get(this)) {
						builder.append(str + ",");
					}
					builder.append("]\n");
				}
			} catch (IllegalAccessException e) {
				builder.append(field.getName() + " = access denied\n");
			}
		}
		return builder.toString();
	}
}
