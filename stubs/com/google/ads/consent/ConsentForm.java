// Stand-in for the Google ads consent SDK (com.google.ads.consent.ConsentForm): instead of the
// served form, a plain dialog offering the ad options the builder enabled; the choice is stored
// as the consent status.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

public class ConsentForm {
	private final Context context;
	private final URL privacyUrl;
	private final ConsentFormListener listener;
	private final boolean personalized;
	private final boolean nonPersonalized;
	private boolean loaded;

	private ConsentForm(Builder builder) {
		context = builder.context;
		privacyUrl = builder.privacyUrl;
		listener = builder.listener;
		personalized = builder.personalized;
		nonPersonalized = builder.nonPersonalized;
	}

	/**
	 * Nothing is fetched: onConsentFormLoaded fires within load(), while the SDK loads its form
	 * from the network first.
	 */
	public void load() {
		loaded = true;
		if (listener != null) {
			listener.onConsentFormLoaded();
		}
	}

	public void show() {
		if (!loaded) {
			if (listener != null) {
				listener.onConsentFormError("Consent form is not ready to be displayed.");
			}
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setMessage(privacyUrl == null ? "Ads" : "Ads (" + privacyUrl + ")").setCancelable(false);
		if (personalized) {
			dialog.setPositiveButton("Personalized ads", choice(ConsentStatus.PERSONALIZED));
		}
		if (nonPersonalized) {
			dialog.setNegativeButton("Non-personalized ads", choice(ConsentStatus.NON_PERSONALIZED));
		}
		dialog.show();
		if (listener != null) {
			listener.onConsentFormOpened();
		}
	}

	private DialogInterface.OnClickListener choice(final ConsentStatus status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				ConsentInformation.getInstance(context).setConsentStatus(status);
				if (listener != null) {
					// userPrefersAdFree is always false, because this dialog never offers the
					// ad-free choice that the SDK's form can.
					listener.onConsentFormClosed(status, false);
				}
			}
		};
	}

	public static class Builder {
		private final Context context;
		private final URL privacyUrl;
		private ConsentFormListener listener;
		private boolean personalized;
		private boolean nonPersonalized;

		public Builder(Context context, URL privacyUrl) {
			this.context = context;
			this.privacyUrl = privacyUrl;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			personalized = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			nonPersonalized = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
