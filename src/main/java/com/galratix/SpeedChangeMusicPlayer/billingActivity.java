/*
 * Screen that shows whether the no-ads purchase is owned and lets the user buy it. The options
 * start hidden. The onNoAdsUpdated callback of the NoAdsBilling subclass then switches the views
 * to the owned or free state, and when the purchase is owned it also shows a confirmation message.
 * The billing connection opens at the end of onCreate and closes in onDestroy, and pause and
 * resume are forwarded to it in between.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.ActionDialog;
import app.media.NoAdsBilling;

public class billingActivity extends Activity {
    private Activity activity;
    NoAdsBilling billingManager;
    private Handler handler;
    private TextView optionListView;
    private TextView noAdsOptionView;
    private LinearLayout noAdsLayout;
    private TextView noAdsPriceView;

    /**
     * Free state: the no-ads offer is shown, with its price text taken from billingManager.
     */
    private void showFreeOption() {
        optionListView.setText(getString(R.string.view_billing_yourOption_free));
        noAdsOptionView.setVisibility(View.VISIBLE);
        noAdsLayout.setVisibility(View.VISIBLE);
        noAdsPriceView.setText(billingManager.getPrice());
    }

    /**
     * State before billing reports: the texts are empty and the offer is INVISIBLE, so it still
     * keeps its layout space.
     */
    private void hideOptions() {
        optionListView.setText("");
        noAdsPriceView.setText("");
        noAdsOptionView.setVisibility(View.INVISIBLE);
        noAdsLayout.setVisibility(View.INVISIBLE);
    }

    private void showNoAdsOption() {
        optionListView.setText(getString(R.string.view_billing_yourOption_noAds));
        noAdsOptionView.setVisibility(View.INVISIBLE);
        noAdsLayout.setVisibility(View.INVISIBLE);
    }

    public void btnClick_buyNoAds(View v) {
        // Starts the purchase with the product details currently held by billingManager.
        this.billingManager.purchaseNoAds(this.billingManager.getNoAdsDetails());
    }

    public void btnClick_detailNoAds(View v) {
        new ActionDialog(this).showMessage("4m", "left", getString(R.string.view_billing_detail_noAds), R.id.rlRoot, R.id.rlRoot, 20, true, 100);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        this.activity = this;
        // This Handler is created on the UI thread here, so Runnables posted to it update views on
        // that thread, whichever thread onNoAdsUpdated runs on.
        this.handler = new Handler();
        this.optionListView = (TextView) findViewById(R.id.txYourOptionList);
        this.noAdsPriceView = (TextView) findViewById(R.id.txPriceNoAds);
        this.noAdsOptionView = (TextView) findViewById(R.id.txOptionNoAds);
        this.noAdsLayout = (LinearLayout) findViewById(R.id.ll1);
        hideOptions();
        this.billingManager = new NoAdsBilling(this) {
            @Override
            public void onNoAdsUpdated() {
                billingActivity.this.handler.post(new Runnable() {
                    public void run() {
                        if (isNoAds()) {
                            billingActivity.this.showNoAdsOption();
                        } else {
                            billingActivity.this.showFreeOption();
                        }
                        // When the purchase is owned, the confirmation message is shown and the
                        // WebView cache is cleared, including its disk files.
                        if (isNoAds()) {
                            new ActionDialog(billingActivity.this.activity) {
                                @Override
                                public void onClosed() {
                                }
                            }.showMessage("4m", "left", billingActivity.this.getString(R.string.view_billing_youAreNoAds), R.id.rlRoot, R.id.rlRoot, 20, true, 100);
                            new WebView(billingActivity.this.activity).clearCache(true);
                        }
                    }
                });
            }
        };
        // The connection starts only after the callback subclass exists and the views are found,
        // since each update touches those views.
        this.billingManager.startConnection();
    }

    public void onDestroy() {
        super.onDestroy();
        // billingManager stays null until onCreate assigns it, so each lifecycle hook checks it
        // first.
        if (this.billingManager != null) {
            this.billingManager.endConnection();
        }
    }

    public void onPause() {
        super.onPause();
        if (this.billingManager != null) {
            this.billingManager.onPause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.billingManager != null) {
            this.billingManager.onResume();
        }
    }
}
