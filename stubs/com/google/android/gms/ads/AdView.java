// Stand-in for the Google Mobile Ads banner view: once an ad is loaded it shows a plain placeholder
// (a solid bar with the word "Ad"); pause, resume and destroy stop and start it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	private AdRequest request;
	private boolean paused;
	private boolean destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs no ad unit id or ad size and tells no ad listener; the SDK rejects a load without both
	 * and fetches over the network.
	 */
	public void loadAd(AdRequest request) {
		if (destroyed) {
			return;
		}
		this.request = request;
		if (!paused) {
			showPlaceholder();
		}
	}

	private void showPlaceholder() {
		if (getChildCount() > 0) {
			return;
		}
		TextView placeholder = new TextView(getContext());
		placeholder.setText("Ad");
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.BLACK);
		placeholder.setBackgroundColor(0xFFFFD54F);
		placeholder.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		if (request != null && !destroyed) {
			showPlaceholder();
		}
	}

	public void destroy() {
		destroyed = true;
		request = null;
		removeAllViews();
	}
}
