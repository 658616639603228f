/*
 * Banner container that stacks one or two AdViewController WebViews in a FrameLayout and rotates
 * between them. Setting an app key rebuilds the controllers and queues fetchInfoTask on a private
 * worker thread. That task reads the cached BannerConfig, retries while it is missing or expired,
 * and then configures and loads every controller. nextAd flags a change and posts changeAdTask on
 * the main thread, which shows a ready controller or swaps the visible one for a ready hidden one.
 * destroy ends the worker thread for good.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public abstract class AdfurikunLayoutBase extends FrameLayout {
    /**
     * Set by nextAd and cleared when changeAdView finishes, gives up, or is cancelled by pauseAds
     * or destroy. While it is set, nextAd refuses to start another change. When it is clear,
     * changeAdView returns at once.
     */
    private boolean changingAd;
    private AdEvent.AdEventListener eventListener;
    protected BannerConfig currentAdInfo;
    private TextView debugTextView;
    protected Handler mainHandler;
    /**
     * Bound to the HandlerThread created in initialize. fetchInfoTask runs here, and destroy quits
     * this handler's looper.
     */
    protected Handler workHandler;
    /**
     * Holds raw AdViewController entries, filled and cleared in place by createAdViews and
     * releaseAdViews.
     */
    protected ArrayList adViews;
    protected String appKey;
    protected int backgroundColor;
    /**
     * Last color applied by setupLayoutOtherInfo. It starts at 0, so the first config with any
     * non-zero color triggers setBackgroundColor.
     */
    protected int appliedBackgroundColor;
    protected boolean paused;
    protected Context context;
    /**
     * Milliseconds. setupLayoutOtherInfo stores cycleTime * 1000, so a cycle of 30 becomes 30000.
     */
    protected long refreshInterval;
    protected boolean taOff;
    protected boolean hasDisplayedAd;
    protected AdInfoCache adInfoCache;
    protected boolean active = true;
    protected boolean singleView;
    protected int layoutMode;
    protected AdLogger logger;
    protected Animation inAnimation;
    protected Animation outAnimation;

    /**
     * Uses WRAP_CONTENT as the layout mode. The other constructors leave singleView false, so they
     * get two controllers.
     */
    public AdfurikunLayoutBase(Context context, boolean singleView) {
        super(context);
        this.context = context;
        this.singleView = singleView;
        initialize(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public AdfurikunLayoutBase(Context context, int layout_type) {
        super(context);
        this.context = context;
        initialize(layout_type);
    }

    public AdfurikunLayoutBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Cancels any pending change, destroys the controllers and quits the worker looper. After
     * this, work posted to workHandler (from resumeAds or setAdfurikunAppKey, for example) no
     * longer runs.
     */
    public void destroy() {
        mainHandler.removeCallbacks(changeAdTask);
        changingAd = false;
        clearAdViews();
        workHandler.getLooper().quit();
    }

    protected abstract FrameLayout.LayoutParams getAdLayoutParams();

    protected void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    protected void setOnActionListener(AdEvent.AdEventListener onActionListener) {
        this.eventListener = onActionListener;
    }

    protected void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    /**
     * Removing changeAdTask and clearing changingAd lets a later nextAd start afresh. changeAdTask
     * also checks paused itself and stops if it runs while paused.
     */
    public void pauseAds() {
        logger.trace("LayoutBase", "call onPause");
        this.paused = true;
        pauseAdViews();
        mainHandler.removeCallbacks(changeAdTask);
        changingAd = false;
    }

    /**
     * Refetches the config on the worker thread, which reloads every controller. It does not start
     * a change, so nextAd is still needed to show an ad.
     */
    public void resumeAds() {
        this.logger.trace("LayoutBase", "call onResume");
        this.paused = false;
        this.workHandler.post(this.fetchInfoTask);
        this.mainHandler.post(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Fills the given list in place with new controllers, each wired to this layout's handlers and
     * innerListener. Their WebViews are added hidden, using the subclass's layout params. Callers
     * pass adViews, which initialize always sets non-null.
     */
    private void createAdViews(ArrayList adViewControllers) {
        if (adViewControllers == null) {
            adViewControllers = new ArrayList();
        } else if (!adViewControllers.isEmpty()) {
            adViewControllers.clear();
        }

        // One controller in single-view mode; otherwise two, so one can load while the other is on
        // screen.
        int createCount = singleView ? 1 : 2;

        for (int i = 0; i < createCount; i++) {
            AdViewController ctl = new AdViewController(context);
            ctl.setAppKey(appKey);
            ctl.setMainHandler(mainHandler);
            ctl.setThreadHandler(workHandler);
            ctl.setListener(innerListener);
            ctl.webView.setVisibility(INVISIBLE);
            FrameLayout.LayoutParams params = getAdLayoutParams();
            addView(ctl.webView, params);
            adViewControllers.add(ctl);
        }
    }

    /**
     * Creates the debug label once when logging is enabled and raises it above the ad WebViews.
     * With logging off the field is nulled, which turns setDebugText into a no-op.
     */
    private void updateDebugTextView() {
        if (logger.isEnabled()) {
            if (debugTextView == null) {
                float density = getResources().getDisplayMetrics().density;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                debugTextView = new TextView(context);
                debugTextView.setTextSize(16.0f);
                debugTextView.setPadding((int) (density * 16.0f), 0, (int) (density * 16.0f), 0);
                addView(debugTextView, params);
            }

            debugTextView.bringToFront();
        } else {
            debugTextView = null;
        }
    }

    private void clearAdViews() {
        releaseAdViews(adViews);
    }

    /**
     * Removes every child view first, then destroys each controller and empties the caller's list
     * in place.
     */
    private void releaseAdViews(ArrayList adViewControllers) {
        if (adViewControllers != null && !adViewControllers.isEmpty()) {
            removeAllViews();
            for (Object adViewController : adViewControllers) {
                ((AdViewController) adViewController).destroy();
            }
            adViewControllers.clear();
        }
    }

    /**
     * Order matters: old WebViews are detached and destroyed before createAdViews clears and
     * refills the same list. The debug label is raised last so it stays above the new WebViews.
     */
    protected void resetAdViews() {
        detachAdViews(adViews);

        createAdViews(adViews);
        updateDebugTextView();
    }

    /**
     * Only controllers whose WebView is still attached are hidden and destroyed. An exception is
     * logged per controller, so the remaining controllers are still processed.
     */
    private void detachAdViews(final ArrayList adViewControllers) {
        if (adViewControllers != null && !adViewControllers.isEmpty()) {
            for (Object obj : adViewControllers) {
                AdViewController ctl = (AdViewController) obj;

                try {
                    View view = ctl.webView;

                    ViewGroup parentView = (ViewGroup) view.getParent();
                    if (parentView != null) {
                        parentView.removeView(view);
                        view.setVisibility(INVISIBLE); // 見えない状態にする
                        ctl.destroy();
                    }
                } catch (Exception e) {
                    logger.trace(AdConfig.TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Each layout gets its own worker thread, named with the current epoch milliseconds. The
     * no-argument Handler binds to the constructing thread's Looper, so construction must happen
     * on a thread with a Looper, normally the UI thread.
     */
    private void initialize(int layoutMode) {
        this.layoutMode = layoutMode;

        this.appKey = "";
        this.adInfoCache = new AdInfoCache(this.context);
        this.logger = AdLogger.getInstance(this.context);

        this.mainHandler = new Handler();
        HandlerThread handlerThread = new HandlerThread("adfurikun_layout_" + Long.toString(new Date().getTime()));
        handlerThread.start();
        this.workHandler = new Handler(handlerThread.getLooper());

        this.adViews = new ArrayList();
        this.refreshInterval = AdConfig.DEFAULT_REFRESH_INTERVAL;
        this.backgroundColor = Color.BLACK;
        this.appliedBackgroundColor = 0;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        setClickable(true);
    }

    /**
     * Passed to every controller. Only finish and click events reach the outside listener, and
     * only when setOnActionListener has supplied one.
     */
    protected final AdEvent.AdEventListener innerListener = new AdEvent.AdEventListener() {
        public void onAdStart(AdEvent event) {
        }

        public void onAdFinish(AdEvent event) {
            if (AdfurikunLayoutBase.this.eventListener != null) {
                AdfurikunLayoutBase.this.eventListener.onAdFinish(event);
            }
        }

        public void onAdClick(AdEvent event) {
            if (AdfurikunLayoutBase.this.eventListener != null) {
                AdfurikunLayoutBase.this.eventListener.onAdClick(event);
            }
        }

        public void onAdClose(AdEvent event) {
        }
    };

    /**
     * Counts consecutive cache reads that found no config or an expired one. A good read resets it
     * to 0.
     */
    private int fetchFailCount = 0;
    private Runnable fetchInfoTask = new Runnable() {
        public void run() {
            BannerConfig gotInfo = AdfurikunLayoutBase.this.adInfoCache.getBannerConfig(AdfurikunLayoutBase.this.appKey);
            int retryDelay;
            // The counter is incremented before the check, so failures 1 to 9 retry after 1000 ms
            // and failure 10 onward after 30000 ms.
            if (gotInfo == null || gotInfo.isExpired()) {
                AdfurikunLayoutBase.this.fetchFailCount++;
                if (AdfurikunLayoutBase.this.fetchFailCount < 10) {
                    retryDelay = 1000;
                } else {
                    retryDelay = 30000;
                }
                Log.e(AdConfig.TAG, "GetInfoが無いか期限切れ");

                AdfurikunLayoutBase.this.workHandler.postDelayed(AdfurikunLayoutBase.this.fetchInfoTask, retryDelay);
            } else {
                AdfurikunLayoutBase.this.fetchFailCount = 0;
                AdfurikunLayoutBase.this.currentAdInfo = gotInfo;
            }
            // This also runs after a failed read when an earlier config exists, so controllers
            // reload with the last good config while the retry is pending.
            if (AdfurikunLayoutBase.this.currentAdInfo != null) {
                // Takes the same monitor as nextAd and setAdfurikunAppKey, so the controller list
                // cannot be rebuilt during iteration. getWidth and getHeight are 0 before the
                // first layout pass.
                synchronized (AdfurikunLayoutBase.this) {
                    if (AdfurikunLayoutBase.this.adViews.size() > 0) {
                        for (Object obj : AdfurikunLayoutBase.this.adViews) {
                            AdViewController controller = (AdViewController) obj;
                            controller.setAdConfig(AdfurikunLayoutBase.this.currentAdInfo);
                            controller.setSize(getWidth(), getHeight());
                            controller.load();
                        }
                    }
                }
            }
        }
    };

    public boolean isAdAvailable() {
        return DeviceInfo.hasAdAvailable(this.context, this.appKey);
    }

    /**
     * Counts changeAdTask runs since the last nextAd. Runs stop once it exceeds 19, so one nextAd
     * gives at most 20 attempts: the first immediately, then 19 retries 500 ms apart, about 9.5
     * seconds.
     */
    private int changeRetryCount = 0;
    private Runnable changeAdTask = new Runnable() {

        public void run() {
            if (AdfurikunLayoutBase.this.paused) {
                changingAd = false;
                return;
            }
            if (changeRetryCount > 19) {
                changingAd = false;
                return;
            }
            changeRetryCount++;

            changeAdView();
        }
    };

    /**
     * Picks the first visible controller as the current one and the first hidden controller as the
     * swap target.
     */
    private void changeAdView() {
        logger.trace("LayoutBase", "start changeAdView");
        if (!changingAd) {
            logger.trace("LayoutBase", "start changeAdView 重複実行禁止");
            return;
        }
        AdViewController curCtl = null;
        AdViewController toCtl = null;

        for (Object obj : adViews) {
            AdViewController ctl = (AdViewController) obj;

            if (ctl.isVisible() && curCtl == null) {
                curCtl = ctl;
            } else if (!ctl.isVisible() && toCtl == null) {
                toCtl = ctl;
            }
        }
        boolean retry = true;
        // When nothing is shown yet, any ready controller is shown without animation. Only this
        // path applies the config's background color, taOff and cycle time.
        if (curCtl == null) {
            logger.trace("LayoutBase", "start changeAdView まだ表示しているControllerがない");
            AdViewController readyCtl = null;
            for (Object obj : adViews) {
                AdViewController ctl = (AdViewController) obj;
                if (ctl.isReady()) {
                    //すでに準備完了しているコントローラを表示
                    readyCtl = ctl;
                    logger.trace("LayoutBase", "start changeAdView 準備完了のControllerがあった");
                    break;
                }
            }
            if (readyCtl != null) {
                readyCtl.show(null);
                hasDisplayedAd = true;

                setupLayoutOtherInfo(readyCtl.adConfig);
                setDebugTxtOnDisplayedView(readyCtl);
                retry = false;
            }
        } else { //すでに表示済みのコントローラがある場合
            logger.trace("LayoutBase", "start changeAdView 表示済みControllerがあった");
            // In single-view mode the only controller is visible, so there is never a hidden
            // target and the change keeps retrying until the attempt limit.
            if (toCtl == null || !toCtl.isReady()) {
                logger.trace("LayoutBase", "start changeAdView 非表示Controllerの広告の準備ができていない");
            } else {
                logger.trace("LayoutBase", "start changeAdView 切り替え実行");
                curCtl.hide(outAnimation);
                toCtl.show(inAnimation);
                setDebugTxtOnDisplayedView(toCtl);
                retry = false;
            }
        }
        // On retry changingAd stays true, so any nextAd call is refused until this cycle ends.
        if (retry) {
            mainHandler.postDelayed(changeAdTask, 500L);
            logger.trace("LayoutBase", "start changeAdView 再試行を登録");
        } else {
            changingAd = false;
            logger.trace("LayoutBase", "start changeAdView 交換タスク終了");
        }
    }

    /**
     * Requires a non-empty app key. Removing a queued changeAdTask before posting keeps at most
     * one pending.
     */
    public synchronized void nextAd() {
        logger.trace("LayoutBase", "call nextAd");
        if(changingAd) {
            logger.trace("LayoutBase", "call nextAd 多重実行禁止！");
            return;
        }

        if(TextUtils.isEmpty(appKey)) {
            logger.trace("LayoutBase", "call nextAd 広告枠IDがない");
            return;
        }

        changingAd = true;
        changeRetryCount = 0;
        mainHandler.removeCallbacks(changeAdTask);
        logger.trace("LayoutBase", "call nextAd 交換を実行登録");
        mainHandler.post(changeAdTask);
    }

    /**
     * Returns early for the same key, so controllers are rebuilt and the config refetched only
     * when the key changes. The fetch goes through the main handler, so it reaches the worker
     * thread only after the current main-thread message has finished.
     */
    public synchronized void setAdfurikunAppKey(String appKey) {
        if (this.appKey.equals(appKey)) {
            return;
        }
        this.appKey = appKey;
        resetAdViews();

        mainHandler.post(new Runnable() {
            public void run() {
                AdfurikunLayoutBase.this.workHandler.post(AdfurikunLayoutBase.this.fetchInfoTask);
            }
        });

        // The label shows "default" until a displayed ad replaces it with its network key.
        setDebugText("default", Color.YELLOW, 0xFFFFCC00);
    }

    private void pauseAdViews() {
        if (this.adViews == null) {
            this.adViews = new ArrayList();
        }
        for (Object obj : this.adViews) {
            AdViewController ctl = (AdViewController) obj;
            if (ctl != null) {
                ctl.pause();
            }
        }
    }

    /**
     * Does nothing when no debug label exists. Null or empty text hides the label instead of
     * showing an empty box.
     */
    private void setDebugText(String txt, int bg, int fg) {
        if (debugTextView == null) {
            return;
        }
        if (txt == null) {
            txt = "";
        }

        this.logger.trace("LayoutBase", "info:" + txt + ", bgcolor:" + bg + ", textColor:" + fg);
        this.debugTextView.setText(txt);
        this.debugTextView.setBackgroundColor(bg);
        this.debugTextView.setTextColor(fg);

        if (TextUtils.isEmpty(txt)) {
            this.debugTextView.setVisibility(GONE);
        } else {
            this.debugTextView.setVisibility(VISIBLE);
        }

        try {
            this.debugTextView.bringToFront();
        } catch (Exception e) {
            this.logger.trace(AdConfig.TAG, e.getMessage());
        }
    }

    /**
     * Applies the config of the first ad shown: background color, taOff and refresh interval.
     */
    private void setupLayoutOtherInfo(final BannerConfig adInfoBase) {
        if (adInfoBase == null) {
            return;
        }

        int bgColor = 0;

        if (!TextUtils.isEmpty(adInfoBase.bgColor)) {
            // ORing the parsed hex into -16777216 (0xFF000000) forces full alpha, so "336699"
            // becomes 0xFF336699. Unparseable text leaves plain opaque black.
            int color = -16777216;
            try {
                color |= Integer.parseInt(adInfoBase.bgColor, 16);
                bgColor = color;
            } catch (NumberFormatException e) {
                bgColor = color;
            }
        }
        this.backgroundColor = bgColor;
        this.taOff = adInfoBase.taOff;
        this.refreshInterval = adInfoBase.cycleTime * 1000;

        try {
            // Calls setBackgroundColor only when the color differs from the last one applied.
            if (this.appliedBackgroundColor != bgColor) {
                setBackgroundColor(this.backgroundColor);
                this.appliedBackgroundColor = this.backgroundColor;
                logger.trace("LayoutBase", "背景色を変更した: " + this.appliedBackgroundColor + " -> " + this.backgroundColor);
            }
        } catch (Exception e) {
            logger.trace("LayoutBase", "背景色を変更できない？: " + this.appliedBackgroundColor + " -> " + this.backgroundColor);
            logger.trace(AdConfig.TAG, "set background color: " + e.getMessage());
        }
    }

    /**
     * The label text is the network key of the ad in the given WebView. The text color depends on
     * whether that WebView reports isDisplayed.
     */
    protected void setDebugTxtOnDisplayedView(final AdViewController activeAdView) {
        AdEntry curInfo = activeAdView.webView.getAdInfoDetail();
        if (curInfo != null) {
            logger.trace("LayoutBase", "adnetworkKey is " + curInfo.adnetworkKey);
            logger.trace("LayoutBase", "debugTxt変更");
            if (activeAdView.webView.isDisplayed()) {
                setDebugText(curInfo.adnetworkKey, Color.YELLOW, 0xFFFFCC00);
            } else {
                setDebugText(curInfo.adnetworkKey, Color.YELLOW, Color.BLACK);
            }
        }
    }

}
