/*
 * Keeps one shared ProgressAdView and listener in static fields, so static helpers can prepare,
 * check and show an interstitial without an instance. initialize creates the view on its first
 * call and sets the app key. Unlike InterstitialActivity, it does not request an ad. show records
 * the listener and starts this activity, and dismiss destroys the view. show and dismiss act only
 * while finished is false.
 */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class SimpleInterstitialActivity extends Activity {

    private static ProgressAdView controller;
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
            controller = new ProgressAdView(parent);
        }
        controller.setAdfurikunAppKey(key);
    }

    protected static boolean show(Activity who, CustomEventInterstitialListener listenerInstance) {
        if (!finished) {
            listener = listenerInstance;
            who.startActivity(new Intent(who, SimpleInterstitialActivity.class));
        }
        return !finished;
    }
}
