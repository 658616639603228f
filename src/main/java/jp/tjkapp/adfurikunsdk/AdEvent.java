/*
 * Shows an ad's HTML creative in the web view and turns page events into listener calls. loadAd
 * stores the response and raises the loading flag. The page callbacks act only while that flag is
 * up, so the first finish or error of a load ends it, and later callbacks, such as those from
 * clearAd's blank page, are ignored. Links are followed only while a response is held: each one is
 * reported as a click and opened in an outside activity, and the web view itself never navigates.
 * clearAd may be called from any thread and blanks the page later on the main thread.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view that shows one ad. It reports to its listener when the ad page has loaded or failed,
 * and when the user follows a link in the ad (a click, which also opens the link in the browser).
 */
public class AdEvent extends WebView {

    /**
     * All methods have defaults, so a listener overrides only what it needs; onClicked and
     * onFinished forward to onAdClick and onAdFinish unless overridden.
     */
    public interface AdEventListener {
        default void onLoadFailed(AdEvent view) {
        }

        default void onClicked(AdEvent view) {
            onAdClick(view);
        }

        default void onFinished(AdEvent view) {
            onAdFinish(view);
        }

        default void onLoaded(AdEvent view) {
        }

        default void onAdFinish(AdEvent view) {
        }

        default void onAdClick(AdEvent view) {
        }
    }

    /**
     * When a load's page finishes, onLoadFinished and onContentShown are called together, in that
     * order, before the main listener's onLoaded.
     */
    public interface ProgressListener {
        void onProgressChanged(int progress);

        void onLoadStarted();

        void onLoadFinished();

        void onContentShown();
    }

    private final AdEventListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because clearAd may write it off the main thread while the web view callbacks read
     * it on the main thread.
     */
    private volatile AdResponse adResult;
    /**
     * Set by loadAd and cleared by the first finish, error or clear, so a load is reported at most
     * once.
     */
    private boolean loading;
    /**
     * Checked by the posted clear task, so a task posted before destroy does not touch the
     * destroyed view.
     */
    private boolean destroyed;
    private String appKey;
    private ProgressListener progressListener;

    public AdEvent(Context context, AdEventListener listener) {
        super(context);
        this.listener = listener;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loading && progressListener != null) {
                    progressListener.onLoadStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finish with no load pending, such as the blank page clearAd loads, is not
                // reported.
                if (!loading) {
                    return;
                }
                loading = false;
                if (progressListener != null) {
                    progressListener.onLoadFinished();
                    progressListener.onContentShown();
                }
                AdEvent.this.listener.onLoaded(AdEvent.this);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (loading) {
                    loading = false;
                    AdEvent.this.listener.onLoadFailed(AdEvent.this);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no ad held, every link is swallowed without a click report.
                if (adResult == null) {
                    return true;
                }
                AdEvent.this.listener.onClicked(AdEvent.this);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    AdLogger.getInstance(getContext()).error(AdConfig.TAG, e);
                }
                // Returning true in both cases keeps the web view on the ad page.
                return true;
            }
        });
    }

    public AdResponse getAdResult() {
        return adResult;
    }

    /** Shows the creative that AdModel put into the content's adType. */
    public void loadAd(AdResponse response) {
        adResult = response;
        // A null response still replaces the stored one, so getAdResult and the URL getters then
        // report no ad.
        if (response == null || response.content == null) {
            return;
        }
        loading = true;
        // baseUrl strips any trailing slash, so one is added here to form the base the creative
        // loads against.
        loadDataWithBaseURL(HttpClient.baseUrl() + "/", response.content.adType, "text/html", "UTF-8", null);
    }

    /** May run off the main thread: the page is emptied on the main thread. */
    public void clearAd() {
        adResult = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If loadAd stored a new ad between the post and the run, the new page is left
                // alone.
                if (destroyed || adResult != null) {
                    return;
                }
                loading = false;
                stopLoading();
                // onPageFinished ignores this empty page because loading was just set to false.
                loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    public void setAdfurikunAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getImpPrice() {
        return "";
    }

    /**
     * Both rec parameters return the key set by setAdfurikunAppKey, which is null until then.
     */
    public String getRecImpParam() {
        return appKey;
    }

    public String getRecClickParam() {
        return appKey;
    }

    public String getImpUrl() {
        // Reads the volatile field once, so a concurrent clearAd cannot null it between the check
        // and the use.
        AdResponse r = adResult;
        return r != null && r.content != null ? r.content.impressionUrl : "";
    }

    public String getClickUrl() {
        AdResponse r = adResult;
        return r != null && r.content != null ? r.content.clickUrl : "";
    }

    public AdEntry getAdInfoDetail() {
        AdResponse r = adResult;
        return r != null ? r.entry : null;
    }

    /**
     * Needs both a held response and VISIBLE; a hidden view with an ad, or a visible one without,
     * gives false.
     */
    public boolean isDisplayed() {
        return adResult != null && getVisibility() == View.VISIBLE;
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
}
