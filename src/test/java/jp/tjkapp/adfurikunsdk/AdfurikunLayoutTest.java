/*
 * Robolectric tests of AdfurikunLayout against a LocalAdServer on loopback, which records every
 * request path. Each test starts a server with a new app key, which also sets the base-URL and
 * app-key system properties, and clears both afterwards. The layout works on its own thread and
 * the server answers on real sockets. So the tests poll with waitFor, which sleeps real time and
 * advances the main looper together, and then count the recorded paths to see which requests and
 * beacons went out.
 */
package jp.tjkapp.adfurikunsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import adserver.LocalAdServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdfurikunLayoutTest {
    private static int slot;
    private LocalAdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // a new key per test, so no config cached by an earlier test is reused
        server = LocalAdServer.start("slot" + (++slot));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("adfurikun.base_url");
        System.clearProperty("adfurikun.app_key");
    }

    /** Lets real time pass for the worker and the server while the main looper's clock advances. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms sleep and 20 ms of looper time, so about 5 s of real time
        // before giving up. The condition is checked once more afterwards, so a success in the
        // last round still counts.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return condition.getAsBoolean();
    }

    private static AdViewController find(AdfurikunLayout layout, boolean visible) {
        // With visible true, this returns the first controller showing an ad; with false, the
        // first one holding a loaded ad. It returns null when none matches.
        for (Object o : layout.adViews) {
            AdViewController c = (AdViewController) o;
            if (visible ? c.isVisible() : c.isReady()) {
                return c;
            }
        }
        return null;
    }

    private int count(String path) {
        int n = 0;
        // The server stores paths without their query, so "/getinfo" counts every config fetch
        // whatever the app key.
        for (String p : server.requests()) {
            if (p.equals(path)) n++;
        }
        return n;
    }

    @Test
    public void fetchesConfigShowsAdAndSendsImpressionAndClickBeacons() throws Exception {
        AdfurikunLayout layout = new AdfurikunLayout(activity, null);
        assertTrue(waitFor(() -> find(layout, false) != null));
        assertEquals(1, count("/getinfo"));
        layout.nextAd();
        assertTrue(waitFor(() -> count("/imp") == 1));
        AdViewController shown = find(layout, true);
        assertEquals("local-1", shown.webView.getAdInfoDetail().id);
        assertEquals(View.VISIBLE, shown.webView.getVisibility());

        // Calling the web view client directly acts as a tap on the ad's link. It must send one
        // /click beacon and start a VIEW intent for the landing URL.
        shadowOf(shown.webView).getWebViewClient().shouldOverrideUrlLoading(shown.webView, server.baseUrl() + "/landing");
        assertTrue(waitFor(() -> count("/click") == 1));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "/landing", browser.getDataString());
    }

    @Test
    public void pauseStopsLoadingAndResumeContinues() throws Exception {
        AdfurikunLayout layout = new AdfurikunLayout(activity, null);
        layout.pauseAds();
        // Pausing still lets the single config fetch happen. After another 300 ms of real time and
        // 1 s of looper time, no ad is ready and no impression has been sent.
        assertTrue(waitFor(() -> count("/getinfo") == 1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(layout, false));
        assertEquals(0, count("/imp"));

        layout.resumeAds();
        assertTrue(waitFor(() -> count("/imp") == 1));
    }

    @Test
    public void configThatCannotBeFetchedIsRetriedUntilDestroyed() throws Exception {
        // With "/missing" prefixed, config requests go to /missing/getinfo, which the server
        // answers with 404. Three or more such requests show that the fetch is retried.
        System.setProperty("adfurikun.base_url", server.baseUrl() + "/missing");
        AdfurikunLayout layout = new AdfurikunLayout(activity, null);
        assertTrue(waitFor(() -> count("/missing/getinfo") >= 3));
        assertNull(layout.currentAdInfo);
        assertFalse(layout.isAdAvailable());

        // The worker thread is taken before destroy(), which must end it within 5 s.
        Thread worker = layout.workHandler.getLooper().getThread();
        layout.destroy();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void adapterThatCannotBeLoadedFailsTheRequest() {
        // The settings value is a JSON string holding an array, hence the double escaping. Its one
        // entry is type 2 with a class_name that names no class, and requestAd is expected to give
        // status -2.
        BannerConfig c = BannerConfig.parse(activity, "s", "{\"settings\":\"[{\\\"type\\\":2,\\\"id\\\":\\\"b\\\","
                + "\\\"class_name\\\":\\\"NoSuchAdapter\\\",\\\"weights\\\":{\\\"en\\\":1}}]\"}", false);
        AdResponse response = new AdModel(activity).requestAd("s", c, (AdEntry) c.adEntries.get(0));
        assertEquals(-2, response.status);
    }
}
