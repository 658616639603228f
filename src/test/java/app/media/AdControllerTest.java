package app.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.galratix.SpeedChangeMusicPlayer.R;
import com.google.android.gms.ads.AdView;

import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private Activity activity;
    private AdView adView;
    private View adfurikun;

    @Before
    public void setUp() {
        // an activity whose layout holds the two banner views, as the player screen's does
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        adView = new AdView(activity, null);
        adView.setId(R.id.adView);
        adfurikun = new AdfurikunLayout(activity, null);
        adfurikun.setId(R.id.adfurikun);
        root.addView(adView);
        root.addView(adfurikun);
        activity.setContentView(root);
    }

    @Test
    public void initAdsShowsTheAdMobBannerAndHidesTheOtherView() {
        AdController ads = new AdController(activity);
        ads.initAds();
        ads.resumeAds();
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, adView.getChildCount());
        assertEquals(View.GONE, adfurikun.getVisibility());

        ads.pauseAds();
        ads.destroyAds();
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void hideAdsForNoAdsUsersShowsNoAd() {
        new AdController(activity).hideAds();
        assertEquals(View.GONE, adfurikun.getVisibility());
        assertEquals(0, adView.getChildCount());
    }
}
