/*
 * Each override first lets RateAppPopup handle the answer and then acts outside the app. onMail
 * passes the app name and an empty text to AppUtils.sendEmail, and onYes fires an ACTION_VIEW
 * intent for the app's store page.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.rating.RateAppPopup;
import app.util.AppUtils;

/**
 * The main screen's rating prompt. The mail answer writes to the support address of the settings'
 * mail entry; the second yes opens the store page of the settings' review entry.
 */
public class RatingPopup extends RateAppPopup {

	private Activity activity;

	public RatingPopup(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onMail() {
		super.onMail();
		AppUtils.sendEmail(activity, "support" + "@" + "example.com", activity.getString(R.string.app_name), "", null);
	}

	@Override
	public void onYes() {
		// Read before super.onYes, so the check sees the state the answer was given in.
		boolean secondYes = getState() == 1;
		super.onYes();
		if (secondYes) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galratix.SpeedChangeMusicPlayer"));
			activity.startActivity(intent);
		}
	}
}
