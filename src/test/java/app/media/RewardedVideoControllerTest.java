/*
 * Drives RewardedVideoController against a faked connectivity manager and the main looper's clock.
 * The first test walks the load cycle: nothing loads offline, and a request made online fails when
 * the network drops. A later online poll succeeds, and showing the ad grants exactly one reward.
 * The second test checks the consent value handed to the ad SDK for an EEA user.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoControllerTest {
    /**
     * Counts calls to onRewardGranted. JUnit creates a new test instance for each test, so the
     * count starts at zero every time.
     */
    private int rewards;

    @Test
    public void loadsWhenOnlineRetriesAfterAFailureShowsAndGrantsTheReward() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        RewardedVideoController controller = new RewardedVideoController(activity) {
            @Override
            public void onRewardGranted() {
                rewards++;
            }
        };
        controller.initAds();
        // With no active network, three seconds of looper time must pass without an ad loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.resumeAds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(controller.isAdLoaded());

        // the next poll requests an ad; the network is gone before it arrives, so it fails
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(controller.isAdLoaded());

        shadowOf(cm).setActiveNetworkInfo(online);
        // After the reconnect, 1.5 seconds is enough for the next poll to request an ad and
        // receive it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(controller.isAdLoaded());

        controller.showRewardedAd();
        assertEquals(1, rewards);
        assertFalse(controller.isAdLoaded());
        // A second show with nothing loaded grants nothing, so each loaded ad pays out once.
        controller.showRewardedAd();
        assertEquals(1, rewards);
    }

    @Test
    public void anEeaUserWhoHasNotAnsweredTheConsentFormGivesNoConsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The debug geography makes the consent library treat the device as inside the EEA,
        // whatever its real location.
        ConsentInformation.getInstance(activity).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        RewardedVideoController controller = new RewardedVideoController(activity) {
            @Override
            public void onRewardGranted() {
            }
        };
        controller.initAds();
        // initAds must pass no consent while the form is unanswered. Calling it again after the
        // status becomes PERSONALIZED must update the value, so consent is read on every initAds
        // call.
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));

        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
        controller.initAds();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
    }
}
