/*
 * Drives one banner ad view through a request, render, blank-check and display cycle. load() moves
 * on according to AdState: from READY it runs requestRunnable off the main thread to fetch an
 * AdResponse. loadRunnable on mainHandler then makes the AdEvent view render it. The view's
 * onLoaded callback schedules checkRunnable, which draws the view into a small bitmap; if the
 * bitmap looks blank, it resets and requests again. show() acts only once isReady() holds, and
 * hide() resets and starts the next load. mainHandler must be set before a load can reach
 * rendering. Every runnable checks stopped first.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

class AdViewController {
    /**
     * States of the load cycle. isReady() needs SUCCESS together with emptyCheckSkipped being
     * true.
     */
    public enum AdState {
        READY,
        REQUESTED,
        LODING,
        FAIL,
        EMPTY_CHECK,
        SUCCESS
    }

    private AdState state;

    /**
     * Set to 0.75 divided by the display density and used to shrink the view when drawing it for
     * the blank check; density 2 gives 0.375.
     */
    private float scale;

    /**
     * 50 * density * scale is about 37.5 for any density, so after adding 0.5 and truncating this
     * is 38 (or 37 through float rounding). It is the top offset used for category-2 banners.
     */
    private float minSizePx;

    private Handler threadHandler;
    private Handler mainHandler;

    protected Context context;

    public AdModel adRequester;

    public AdEvent webView = null;
    public BannerConfig adConfig;
    protected String appKey;
    public AdResponse adResult;

    protected AdLogger logger;

    private AdEvent.AdEventListener listener;

    private int width;
    private int height;

    /**
     * True once the blank check is known to be unnecessary or has passed. reset() clears it, and
     * isReady() requires it.
     */
    private boolean emptyCheckSkipped;

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Set by pause() and destroy(), and cleared by resume(). Each runnable returns early while it
     * is set.
     */
    public boolean stopped;

    /**
     * Forwards the view's events to the outer listener, always passing webView rather than the
     * callback argument.
     */
    private AdEvent.AdEventListener webViewListener = new AdEvent.AdEventListener() {
        @Override
        public void onLoadFailed(AdEvent view) { // 読み込み失敗した
            state = AdState.FAIL;
            logAdEvent(view.getAdResult(), "読み込みが失敗した広告");
            if (listener != null) {
                listener.onLoadFailed(webView);
            }
        }
        @Override
        public void onClicked(AdEvent view) { // クリック通知を行う
            // Clicks while the view is not visible are dropped, with no beacon and no forwarding.
            if (!isVisible()) {
                return;
            }

            // Sends the click beacon on its own thread with type 0; show() uses type 1 for
            // impressions.
            new BeaconRequestThread(context,
                    adResult.slotId,
                    adResult.entry.id,
                    0,
                    null,
                    webView.getRecClickParam(),
                    webView.getClickUrl(),
                    null,
                    false).start();

            logDebug("クリック通知 実行");

            if (listener != null) {
                listener.onClicked(webView);
            }
        }
        @Override
        public void onFinished(AdEvent view) {
            if (listener != null) {
                listener.onFinished(webView);
            }
        }
        @Override
        public void onLoaded(AdEvent view) { // 読み込みが成功した
            // A load completing while still READY belongs to no current request, so the cycle
            // restarts with a fresh request.
            if (state == AdState.READY) {
                //イベントの発生がおかしい
                reset();
                load();
            } else {
                state = AdState.EMPTY_CHECK;
                logAdEvent(view.getAdResult(), "読み込みが成功した広告");
                if (listener != null) {
                    listener.onLoaded(webView);
                }

                if (!emptyCheckSkipped) {
                    logAdEvent(view.getAdResult(), "空き枠チェックが必要");
                    // The 750 ms delay gives the content time to paint before the view is drawn
                    // into a bitmap.
                    mainHandler.postDelayed(checkRunnable, 750);
                } else {
                    logAdEvent(view.getAdResult(), "空き枠チェックは不要");
                    state = AdState.SUCCESS;
                }
            }
        }
    };

    /**
     * Runs on mainHandler. A blank result discards the ad and requests again. Otherwise it marks
     * SUCCESS and sets emptyCheckSkipped so that isReady() passes.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }

            boolean empty = false;

            if (!emptyCheckSkipped) {
                logAdEvent(webView.getAdResult(), "空き枠チェック開始");
                empty = isEmptyAd();
                logAdEvent(webView.getAdResult(), "空き枠チェック結果: " + empty);
            }
            if (empty) {
                reset();
                load();
            } else {
                state = AdState.SUCCESS;
                emptyCheckSkipped = true;
            }
        }
    };

    /**
     * Runs off the main thread and tries up to 10 times. An attempt counts only when the response
     * has a config and status 0; exceptions just move on to the next attempt. After 10 misses the
     * state becomes FAIL, which the next load() turns into a reset and a new request.
     */
    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            boolean retry = true;
            int count = 0;
            while (count < 10 && retry) {
                count += 1;
                try {
                    if (stopped) {
                        state = AdState.FAIL;
                        return;
                    }
                    AdEntry entry = adConfig.selectEntry(true);
                    adResult = adRequester.requestAd(appKey, adConfig, entry);
                    logDebug("mAdResult設定");

                    BannerConfig config = adResult.config;
                    webView.setAdfurikunAppKey(adResult.slotId);
                    if (config != null && adResult.status == 0) {
                        // Category-2 banners, type-2 entries and entries flagged to skip the check
                        // count as ready without rendering first; show() then loads the view
                        // itself because its getAdResult() is still null.
                        if (BannerConfig.categoryOf(config.bannerKind) == 2 ||
                                entry.type == 2 || entry.skipEmptyCheck == 1 || entry.skipBlankCheck == 1) {

                            logAdEvent(adResult, "空き枠チェック不要");
                            emptyCheckSkipped = true;
                            state = AdState.SUCCESS;
                        } else {
                            state = AdState.LODING;
                            logAdEvent(adResult, "空き枠判定前の読み込み開始");
                            // Otherwise the ad is rendered now, and onLoaded schedules the blank
                            // check once it finishes.
                            postLoad();
                        }
                        retry = false;
                    }
                } catch (Exception e) {

                }
            }
            if (retry) {
                state = AdState.FAIL;
            }
        }
    };

    /**
     * Posted to mainHandler so the view is loaded on the main thread; it does nothing once stopped
     * is set.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                webView.loadAd(adResult);
            }
        }
    };

    public AdViewController(Context context) {
        this.context = context;
        webView = new AdEvent(context, webViewListener);
        emptyCheckSkipped = false;
        adRequester = new AdModel(context);
        float density = context.getResources().getDisplayMetrics().density;
        this.scale = 0.75f / density;
        this.minSizePx = (int) (50 * density * this.scale + 0.5f);
        logger = AdLogger.getInstance(context);
        state = AdState.READY;
    }

    private void postLoad() {
        if (stopped) {
            return;
        }

        mainHandler.post(loadRunnable);
    }

    /**
     * Treats an image as blank when it has at most 5 distinct pixel values, at most 5 distinct row
     * sums and at most 5 distinct column sums. Each test returns false as soon as it exceeds 5. A
     * null bitmap counts as not blank. A 32x32 image in one colour gives 1, 1 and 1, so the result
     * is true.
     */
    private boolean isBlankBitmap(Bitmap image) {
        if (image == null) {
            return false;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        HashSet<Integer> colorSums = new HashSet<Integer>();

        int[] buf = new int[w];
        HashSet<Integer> rowSums = new HashSet<Integer>();
        for (int y = 0; y < h; y += 1) {
            int rowSum = 0;
            image.getPixels(buf, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x += 1) {
                colorSums.add(buf[x]);
                rowSum += buf[x];
            }
            rowSums.add(rowSum);
        }
        if (colorSums.size() > 5) {
            return false;
        }
        if (rowSums.size() > 5) {
            return false;
        }

        buf = new int[h];
        HashSet<Integer> columnSums = new HashSet<Integer>();
        for (int x = 0; x < w; x += 1) {
            int columnSum = 0;
            // Reads one column at a time with stride 1, so buf[y] holds the pixel of row y.
            image.getPixels(buf, 0, 1, x, 0, 1, h);
            for (int y = 0; y < h; y += 1) {
                columnSum += buf[y];
            }
            columnSums.add(columnSum);
        }
        if (columnSums.size() > 5) {
            return false;
        }

        return true;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /*
     * logDebug, logAdEvent disabled
     */
    public void logDebug(String text) {
    }

    public void logAdEvent(AdResponse adResult, String name) {
    }

    /**
     * Cancels pending loads and destroys the view.
     */
    public void destroy() {
        //停止
        stopped = true;

        //キャンセル
        mainHandler.removeCallbacks(loadRunnable);

        //クローズする
        webView.clearAd();
        // Setting stopped makes an already posted checkRunnable return early, so only loadRunnable
        // needs removing; after that the view is emptied and released.
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.setWebViewClient(null);
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
    }

    /**
     * Show advertisement.
     * Advertising is already displayed, then no action.
     */
    public synchronized void show(Animation animation) {
        try {
            // Does nothing if the ad is already showing, or if it has not reached SUCCESS and
            // passed (or skipped) the blank check.
            if (isVisible() || !isReady()) {
                return;
            }
            // When the blank check was skipped, the view has never loaded the ad, so it loads
            // here.
            if (webView.getAdResult() == null) {
                webView.loadAd(adResult);
            }

            if (animation != null) { // アニメーション実行
                webView.startAnimation(animation);
            }
            webView.setVisibility(View.VISIBLE);
            logAdEvent(webView.getAdResult(), "表示した広告");

            // Impression beacon of type 1 carrying the view's impression price. Any exception in
            // show() is swallowed, leaving the view as it was.
            new BeaconRequestThread(context,
                    adResult.slotId,
                    adResult.entry.id,
                    1,
                    webView.getImpPrice(),
                    webView.getRecImpParam(),
                    webView.getImpUrl(),
                    null,
                    false).start();
        } catch (Exception e) {

        }
        logDebug("インプ通知 実行");
    }

    /**
     * Hide advertisement.
     */
    public synchronized void hide(Animation animation) {
        if (!isVisible()) {
            return;
        }

        if (animation != null) { // アニメーション実行
            webView.startAnimation(animation);
        }
        webView.setVisibility(View.INVISIBLE);
        logAdEvent(webView.getAdResult(), "消した広告");
        // Hiding uses up the ad: the controller returns to READY and immediately requests the next
        // one.
        reset();
        load();
    }

    /**
     * get if an advertisement has been received and is ready to be shown.
     */
    public boolean isReady() {
        if (webView == null || adResult == null) {
            logAdEvent(webView.getAdResult(), "必須がない");
            return false;
        }
        if (!emptyCheckSkipped) {
            logAdEvent(webView.getAdResult(), "空き枠チェックが終わってない");
            return false;
        }
        if (state != AdState.SUCCESS) {
            logAdEvent(webView.getAdResult(), "読み込みが終わってない");
            return false;
        }

        return true;
    }

    /**
     * get if an advertisement is being shown.
     */
    public boolean isVisible() {
        return webView.getVisibility() == View.VISIBLE;
    }

    /**
     * 空き枠判定をする
     * @return 空き枠ならtrue
     */
    protected boolean isEmptyAd() {

        logDebug("start isEmptyAd -> " + timeFormat.format(new Date()));
        try {
            // The size comes from setSize(). If either side is 0 the ad is reported as not empty,
            // so an unsized view never triggers a reload.
            int viewW = width;
            int viewH = height;

            if (viewW == 0 || viewH == 0) {
                return false;
            }
            webView.layout(0, 0, viewW, viewH);

            Bitmap image = null;
            Bitmap scaledImage = null;

            // For example, a 1080x170 view at scale 0.25 gives scaledW 270 and h 43. w is capped
            // to 200, and leftMargin (270-200)/2 = 35 centres the sampled window.
            int scaledW = (int) (viewW * scale + 0.5f);
            int w = scaledW;
            int h = (int) (viewH * scale + 0.5f);
            final int EMPTY_CHECK_W = 200;
            final int EMPTY_CHECK_H = 160;

            // 最大幅を越える場合切り詰め
            if (w >= EMPTY_CHECK_W) {
                w = EMPTY_CHECK_W;
            }

            // 最大高を越える場合切り詰め
            if (h >= EMPTY_CHECK_H) {
                h = EMPTY_CHECK_H;
            }

            // 中央を切り抜くオフセット
            int leftMargin;
            int topMargin = 0;
            // 画像の真ん中を調べる
            if (adResult.config != null &&
                    BannerConfig.categoryOf(adResult.config.bannerKind) == 2) {
                // サムネイルの場合
                leftMargin = 0;
                // Category-2 banners are sampled from the left edge, starting minSizePx down.
                topMargin = (int) minSizePx;
            } else {
                leftMargin = (scaledW - w) / 2;
            }
            final int EMPTY_CHECK_WIDTH = w;
            // h is 0 only when viewH * scale is below 0.5; in that case a 100-pixel-tall bitmap is
            // used instead.
            final int EMPTY_CHECK_HEIGHT = (h == 0 ? 100 : h);

            // ビットマップの作成
            try {
                // If creation fails, image stays null, and the check below then reports the ad as
                // empty.
                image = Bitmap.createBitmap(EMPTY_CHECK_WIDTH, EMPTY_CHECK_HEIGHT, Bitmap.Config.RGB_565);
            } catch (IllegalArgumentException e) {
            } catch (OutOfMemoryError e) {
            }

            if (image != null) {
                // 一度十分な大きさの四角形で判定を試みる
                Canvas canvas = new Canvas(image);

                webView.layout(0, 0, viewW, viewH);

                canvas.save();
                // The view is shifted by the crop offsets and drawn at scale, so the sampled
                // window lands at the bitmap's origin.
                canvas.translate(-leftMargin, -topMargin);
                canvas.scale(scale, scale);
                webView.draw(canvas);
                canvas.restore();

                // チェック用画像サイズ(32x32)に縮小する
                try {
                    // Shrinking to 32x32 limits the checks to 1024 pixels; if shrinking fails, the
                    // full crop is checked instead.
                    scaledImage = Bitmap.createScaledBitmap(image, 32, 32, false);
                } catch (IllegalArgumentException e) {
                } catch (OutOfMemoryError e) {
                }
            }

            // Failing to get any image counts as empty, as does any exception at 462, so
            // checkRunnable then reloads.
            boolean retval = true;
            if (scaledImage != null) {
                retval = isBlankBitmap(scaledImage);
            } else if (image != null) {
                retval = isBlankBitmap(image);
            } else {
                retval = true;
            }

            if (image != null) {
                image.recycle();
            }
            if (scaledImage != null) {
                scaledImage.recycle();
            }
            return retval;
        } catch (Exception e) {
            return true;
        } finally {
            logDebug("end isEmptyAd -> " + timeFormat.format(new Date()));
        }
    }

    /**
     * Advances loading of the advertisement according to the current state.
     */
    public synchronized void load() {
        if (stopped) {
            return;
        }

        // READY starts a request and moves to REQUESTED. REQUESTED and SUCCESS fall through
        // untouched, so repeated calls during a request never start a second one.
        if (state == AdState.READY) {
            if (threadHandler != null) {
                threadHandler.post(requestRunnable);
            } else {
                new Thread(requestRunnable).start();
            }
            state = AdState.REQUESTED;
        } else if (state == AdState.LODING) {
            postLoad(); // 読み込みへ
        } else if (state == AdState.FAIL) {
            // FAIL goes back to READY and, through the recursive call, starts a fresh request.
            reset(); // やりなおし
            load();
        } else if (state == AdState.EMPTY_CHECK) {
            // Re-runs the blank check after 500 ms, for example after resume() when a posted check
            // returned early while stopped.
            mainHandler.postDelayed(checkRunnable, 500);
        }
    }

    /**
     * Stop loading.
     */
    public synchronized void pause() {
        // Only sets the flag. A request in progress sees it and ends in FAIL, so the later
        // resume() starts over from a new request.
        stopped = true;
    }

    /**
     * Reset the loaded data.
     */
    public void reset() {
        // Returns to READY and clears the ad so that the next load() requests afresh. Runnables
        // already posted are not cancelled.
        emptyCheckSkipped = false;
        adResult = null;
        webView.clearAd();
        state = AdState.READY;
    }

    /**
     * Resume stopped loads.
     */
    public synchronized void resume() {
        // Clears the flag first, because load() returns immediately while stopped is set.
        stopped = false;
        load();
    }

    /**
     * Set the listener.
     * @param listener listener for the view reception.
     */
    public void setListener(AdEvent.AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Setting the config information
     */
    public void setAdConfig(BannerConfig config) {
        this.adConfig = config;
    }

    /**
     * Setting the application key
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Setting the Handler
     */
    public void setThreadHandler(Handler handler) {
        this.threadHandler = handler;
    }

    /**
     * Setting the Handler
     */
    public void setMainHandler(Handler handler) {
        this.mainHandler = handler;
    }

}
