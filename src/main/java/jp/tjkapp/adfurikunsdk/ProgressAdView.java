/*
 * Full-size ad layout that overlays a horizontal progress bar and a centered spinner on its ad web
 * views, driven by load events. resetAdViews rebuilds both widgets and registers one shared
 * listener on each AdViewController web view. The listener shows both widgets on load start and
 * fills the bar as progress arrives. It hides the spinner once content is shown, and hides both
 * when loading finishes or shortly after progress reaches 100. hideRunnable is posted on
 * mainHandler, and each load start or finish cancels any pending hide so a late one cannot blank a
 * new load.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressAdView extends AdfurikunLayoutBase {
    private ProgressBar progressBar;
    private ProgressBar spinner;

    /**
     * Generated once per instance, so the bar rebuilt by each resetAdViews keeps the same ID.
     */
    private final int progressBarId = ViewUtils.generateViewId();
    private final AdEvent.ProgressListener progressListener = new AdEvent.ProgressListener() {
        @Override
        public void onProgressChanged(int progress) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
                // Hiding waits 100 ms instead of happening at once; removing first keeps at most
                // one pending hide, so repeated reports of 100 restart the delay.
                if (100 <= progress) {
                    mainHandler.removeCallbacks(hideRunnable);
                    mainHandler.postDelayed(hideRunnable, 100);
                }
            }
        }

        @Override
        public void onLoadStarted() {
            mainHandler.removeCallbacks(hideRunnable);
            if (progressBar != null) {
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setVisibility(VISIBLE);
            }
            if (spinner != null) {
                spinner.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onLoadFinished() {
            mainHandler.removeCallbacks(hideRunnable);
            hideProgress();
        }

        @Override
        public void onContentShown() {
            if (spinner != null) {
                spinner.setVisibility(GONE);
            }
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideProgress();
        }
    };

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
        if (spinner != null) {
            spinner.setVisibility(GONE);
        }
    }

    /**
     * Empty hook for subclasses; the constructor calls it after the base constructor and after
     * this class's field initializers have run.
     */
    protected void setupViews() {
        //Stub for overriding
    }

    public ProgressAdView(Context context) {
        super(context, true);
        setupViews();
    }

    @Override
    protected FrameLayout.LayoutParams getAdLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void resetAdViews() {
        super.resetAdViews();

        Context context = getContext();

        //プログレスバー
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
       	progressBar.setId(progressBarId);
        progressBar.setBackgroundDrawable(ViewUtils.createGradientDrawable(0xFFC7C7C7, 0xFFB0B0B0));
       	// ClipDrawable shows only the left share of the gradient that matches the bar's level,
       	// which produces the horizontal fill.
       	ClipDrawable clip = new ClipDrawable(ViewUtils.createGradientDrawable(0xFFFFD554,
                0xFFE99D00), Gravity.LEFT, ClipDrawable.HORIZONTAL);
       	progressBar.setProgressDrawable(clip);
        // 8 dp converted to pixels gives the bar height, while its width spans the layout.
        int progressHeight = ViewUtils.dpToPx(context, 8.0f);
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, progressHeight);
        addView(progressBar, progressParams);

        //読み込み中くるくる
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
    	LayoutParams spinnerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    	spinnerParams.gravity = Gravity.CENTER;
        addView(spinner, spinnerParams);

        //進捗表示の対応
        for (Object ctl : adViews) {
            ((AdViewController) ctl).webView.setOnProgressListener(progressListener);
        }
    }

}
