/*
 * Checks how playActivity handles its banner ad. A normal user gets a banner that is torn down
 * with the screen. The no-ads preference gives no banner at all. A no-ads purchase made while the
 * screen is away removes the banner on resume. Every test starts from an empty music folder and
 * leaves the fake billing store empty.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.galratix.SpeedChangeMusicPlayer.PlayerHost;
import com.galratix.SpeedChangeMusicPlayer.R;
import com.galratix.SpeedChangeMusicPlayer.billingActivity;
import com.galratix.SpeedChangeMusicPlayer.playActivity;
import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        PlayerHost.setUp(tmp.newFolder("music"));
        // The same askForRatingDate value is written before any activity is built, so every test
        // starts from the same stored state.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("askForRatingDate", "-1").commit();
    }

    @After
    public void emptyStore() {
        // Clearing after each test stops a purchase added in one test from making the next test a
        // no-ads user.
        BillingClient.clearOwnedPurchasesForTest();
    }

    @Test
    public void mainScreenShowsTheAdMobBannerAndHidesTheOtherView() {
        ActivityController<playActivity> screen = Robolectric.buildActivity(playActivity.class).setup();
        AdView adView = screen.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // One child means a banner view was actually added to the AdView container. The adfurikun
        // view must stay hidden while it is there.
        assertEquals(1, adView.getChildCount());
        assertEquals(View.GONE, screen.get().findViewById(R.id.adfurikun).getVisibility());

        // The full teardown path is run so the test can show that destroy() removes the banner
        // child, and no ad view outlives the activity.
        screen.pause().stop().destroy();
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void noAdsUsersGetNoAd() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isNoAds", true).commit();
        playActivity screen = Robolectric.buildActivity(playActivity.class).setup().get();
        assertEquals(0, ((AdView) screen.findViewById(R.id.adView)).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.adfurikun).getVisibility());
    }

    @Test
    public void noAdsBoughtWhileTheMainScreenIsAwayTakesItsBannerDown() {
        ActivityController<playActivity> screen = Robolectric.buildActivity(playActivity.class).setup().pause();
        // The purchase is added while the main screen is paused. Building billingActivity and then
        // idling the main looper lets its purchase handling finish before the main screen comes
        // back.
        BillingClient.addOwnedPurchaseForTest("001_noads");
        Robolectric.buildActivity(billingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.resume();
        AdView adView = screen.get().findViewById(R.id.adView);
        // Resuming alone must pick up the purchase, hiding the banner and emptying it.
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(0, adView.getChildCount());
    }
}
