/*
 * Builds an AdResponse for one ad slot from a BannerConfig and a chosen AdEntry. requestAd stores
 * the slot, config and entry in fields, caches the advertising id, and calls validate. Only when
 * validate leaves status at 0 does fillAd branch on entry.type to fill response.content. Failures
 * come back as negative status codes, not exceptions. fillAd and its helpers read the fields that
 * requestAd sets, so they depend on requestAd running first.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;

public class AdModel {

    protected String slotId;
    protected BannerConfig config;
    protected AdEntry entry;
    protected Context context;
    protected String userAgent;
    protected AdLogger logger;
    protected boolean loading;

    public AdModel(Context context) {
        this.context = context;
        this.userAgent = DeviceInfo.getUserAgent(context);
        logger = AdLogger.getInstance(this.context);
    }

    /**
     * Entry types 1 and 3 each build content that holds only entry.adType, type 2 loads an adapter
     * by reflection, and any other type sets status -1 and leaves content null. Any exception
     * thrown here sets status -5.
     */
    private void fillAd(AdResponse response) {
        try {
            switch (entry.type) {
                case 1:
                    fillEmpty(response);
                    break;
                case 2:
                    loadAdapter(response);
                    break;
                case 3:
                    fillPassthrough(response);
                    break;
                default:
                    response.status = -1;
            }


            AdResponse.AdContent content = response.content;
            // categoryOf returns 4 only for bannerKind 13. The null check covers the default
            // branch, which leaves content null. For native data, adType is overwritten with the
            // template after its three placeholders are filled from the native fields.
            if (BannerConfig.categoryOf(response.config.bannerKind) == 4 && content != null) {
                if (content.nativeAd != null) {
                    AdRequestInfo nativeAd = content.nativeAd;

                    content.adType = content.template.replace("[ADF_IMG_URL]", nativeAd.code)
                        .replace("[ADF_TITLE]", nativeAd.detail)
                        .replace("[ADF_CLICK_URL]", nativeAd.message);
                }
            }
        } catch (Exception e) {
            response.status = -5;
        }

    }

    /**
     * The class name is resolved and loaded by reflection and must be an API_Base with a public
     * no-arg constructor. On failure resultCode and status become -2.
     */
    private void loadAdapter(AdResponse response) {
        // Content is attached to the response before the adapter runs, so even when loading fails
        // the response still carries the template, class name and key.
        AdResponse.AdContent adContent = new AdResponse.AdContent();
        response.content = adContent;
        adContent.template = config.htmlFormat;
        adContent.adapterClassName = entry.className;
        adContent.adapterKey = entry.key;
        try {
            String className = adContent.adapterClassName;
            String classNameWithPrefix = ClassNameResolver.resolveClassName(className);
            Class adapter = Class.forName(classNameWithPrefix);
            API_Base instance = (API_Base) adapter.newInstance();

            instance.getAdContent(
                context,
                adContent,
                slotId,
                entry.adType,
                entry.extras,
                AdLogger.getInstance(context),
                config.bannerKind
            );
            // Status takes the adapter's result code.
            response.status = adContent.resultCode;
        } catch (Exception e) {
            adContent.resultCode = -2;
            response.status = adContent.resultCode;
        }
    }

    private void fillPassthrough(AdResponse response) {
        AdResponse.AdContent adContent = new AdResponse.AdContent();
        adContent.adType = entry.adType;
        response.content = adContent;
    }

    private void fillEmpty(AdResponse response) {
        AdResponse.AdContent adContent = new AdResponse.AdContent();
        adContent.adType = entry.adType;
        response.content = adContent;
    }

    /**
     * The network check runs first, so -6 wins over a missing config or entry. Otherwise status is
     * -5 when either is null and 0 when both are present. Only 0 lets requestAd go on to fill the
     * ad.
     */
    protected void validate(AdResponse response) {
        if (!HttpClient.isNetworkAvailable(context)) {
            response.status = -6;
            return;
        }

        boolean configValid = !(response.config == null || response.entry == null);

        if (configValid) {
            response.status = 0;
        } else {
            response.status = -5;
        }
    }

    public AdResponse requestAd(String slotId, BannerConfig bannerConfig, AdEntry adEntry) {

        // Exceptions inside the try below are swallowed, so loading is reset to false even when a
        // step throws.
        loading = true;

        this.slotId = slotId;
        this.config = bannerConfig;
        this.entry = adEntry;

        AdResponse response = new AdResponse(slotId);
        response.config = bannerConfig;
        response.entry = adEntry;

        try {
            // This runs before validation, so the advertising id is cached even when the request
            // then fails with -6 or -5.
            AdvertisingIdCache.storeAdvertisingId(context);

            validate(response);

            if (response.status != 0) {
                // response.status already set.
            } else {
                logger.trace("AdModel", "getAd実行！");
                fillAd(response);
            }
        } catch (Exception e) {
        }

        loading = false;

        return response;
    }
}
