/*
 * Asks the ad consent SDK for the user's consent status and, when the request location is in the
 * EEA or unknown and no personalized or non-personalized choice is stored, builds, loads and shows
 * a consent form. requestConsent starts the flow. Its update callback builds the form into the
 * consentForm field and calls load, and the form's loaded callback shows it through that same
 * field, so the field has to be assigned before load is called.
 */
package consent;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.galratix.SpeedChangeMusicPlayer.R;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {
    private Context context;
    private ConsentForm consentForm;

    public ConsentManager(Context context) {
        this.context = context;
    }

    public static boolean isDebugEnabled() {
            return false;
    }

    /**
     * Builds an unloaded form offering both personalized and non-personalized ads; showing happens
     * only from the loaded callback.
     */
    private ConsentForm buildConsentForm(Context context) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            // The form is built without a privacy policy URL.
        }

        ConsentForm form = new ConsentForm.Builder(context, privacyUrl)
            .withListener(new ConsentFormListener() {
                // The form is shown only after loading completes, through the consentForm field
                // that requestConsent's callback assigned before calling load.
                @Override
                public void onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    consentForm.show();
                }

                @Override
                public void onConsentFormOpened() {
                    // Consent form was displayed.
                }

                @Override
                public void onConsentFormClosed(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    // Consent form was closed.
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    // Consent form error.
                }
            }).withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build();

        return form;
    }

    public void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this.context);

        // Debug mode setting
        PreferenceManager.getDefaultSharedPreferences(this.context);
        // isDebugEnabled returns a constant false, so this block, which registers a test device
        // and forces the EEA debug geography, is skipped.
        if (this.isDebugEnabled()) {
            consentInformation.addTestDevice(this.context.getString(R.string.ad_test_device_id_LG3beat));
            ConsentInformation.getInstance(this.context).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }

        // The update request takes an array, here holding the single publisher id read from
        // resources.
        String[] publisherIds = {this.context.getString(R.string.publisherIds)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(context.getApplicationContext());
                // The check also returns true when the location can't be determined, so unknown
                // locations get the same treatment as the EEA.
                boolean isEEA = consentInformation.isRequestLocationInEeaOrUnknown();

                if (isEEA) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            break;
                        case NON_PERSONALIZED:
                            break;
                        // Any status other than the two stored choices, such as UNKNOWN, builds
                        // and loads a new form; outside the EEA nothing is shown whatever the
                        // status.
                        default:
                            consentForm = buildConsentForm(context);
                            consentForm.load();
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }
}
