/*
 * A frame layout that reads its key once at inflation and, when one is present, starts the ad
 * cycle from the constructor. Ads fill the width and take their own height.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner view that layouts inflate. Its app key is the setting APP_KEY_PROPERTY (a system
 * property); with a key it fetches the slot config and shows the first ready ad.
 */
public class AdfurikunLayout extends AdfurikunLayoutBase {
    public static final String APP_KEY_PROPERTY = "adfurikun.app_key";

    public AdfurikunLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // When the property is unset or empty, no key is set and nextAd is not called.
        String key = System.getProperty(APP_KEY_PROPERTY, "");
        if (!TextUtils.isEmpty(key)) {
            setAdfurikunAppKey(key);
            nextAd();
        }
    }

    @Override
    protected FrameLayout.LayoutParams getAdLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The controllers stopped by pauseAds load again, and the next ready ad is shown.
     */
    @Override
    public void resumeAds() {
        super.resumeAds();
        for (Object obj : adViews) {
            ((AdViewController) obj).resume();
        }
        nextAd();
    }
}
