/*
 * Keeps one shared SimpleAdView and listener in static fields, so static helpers can prepare,
 * check and show an interstitial without an instance. initialize creates the view on its first
 * call, sets the app key and requests the next ad. isReady reports whether an ad is available.
 * show records the listener and starts this activity. dismiss destroys the view, so the next
 * initialize builds a new one. show and dismiss act only while finished is false.
 */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class InterstitialActivity extends Activity {

    private static SimpleAdView controller;
    private static CustomEventInterstitialListener listener;
    private static boolean finished = false;

    protected static void dismiss() {
        if (!finished && null != controller) {
            controller.destroy();
            controller = null;
        }
    }

    protected static boolean isReady() {
        return (
            null != controller
            &&
            controller.isAdAvailable());
    }

    protected static void initialize(Activity parent, String key) {
        if (null == controller) {
            controller = new SimpleAdView(parent, true);
        }
        controller.setAdfurikunAppKey(key);
        controller.nextAd();
    }

    protected static boolean show(Activity who, CustomEventInterstitialListener listenerInstance) {
        if (!finished) {
            listener = listenerInstance;
            who.startActivity(new Intent(who, InterstitialActivity.class));
        }
        return !finished;
    }
}
