/*
 * Tests of the RTB classes. A network config and a bid result with null fields must still give a
 * toString, RtbMediator.close must wait while a loaded result is being stored, and each bid
 * builder must send the blocked categories. config() fills an AdNetworkConfig with nulls and
 * zeros, a 320x50 size and "UA", and varies only bcat and extras.
 */
package jp.tjkapp.adfurikunsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtbMediatorTest {
    private static AdNetworkConfig config(String[] bcat, String[] extras) {
        return new AdNetworkConfig(null, null, 0f, 320, 50, null, null, bcat, 0, null, null, "UA", null, null, null,
                0, null, extras, null, AdLogger.getInstance(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void configsAndResultsWithEmptyFieldsCanBeLogged() {
        assertTrue(config(null, null).toString().contains("extras = null"));
        RtbBidInfo info = new RtbBidInfo();
        info.dealId = null;
        RtbAdNetworkResult result = new RtbAdNetworkResult();
        result.setSettings(info);
        assertTrue(result.toString().contains("dealId = null"));
        // play() must leave toString working.
        result.play();
        assertTrue(result.toString().startsWith("Class: "));
    }

    @Test
    public void closingWaitsForAResultBeingStored() throws Exception {
        CountDownLatch storing = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // When the mediator calls getAdNetworkKey, this result signals on storing and then blocks
        // until release. That lets the test call close while the store is in progress.
        RtbAdNetworkResult slow = new RtbAdNetworkResult() {
            @Override
            public String getAdNetworkKey() {
                storing.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
                return super.getAdNetworkKey();
            }
        };
        slow.setSettings(new RtbBidInfo());
        AtomicReference<AdData> won = new AtomicReference<>();
        CountDownLatch delivered = new CountDownLatch(1);
        RtbMediator mediator = new RtbMediator();
        mediator.start(config(null, new String[0]), ad -> {
            won.set(ad);
            delivered.countDown();
        });
        new Thread(() -> mediator.onAdLoaded(slow)).start();
        storing.await();
        Thread closer = new Thread(mediator::close);
        closer.start();
        // If close is still running after 300 ms, it waited for the blocked store. Only then is
        // the store released, and the result must still reach the listener.
        closer.join(300);
        boolean waited = closer.isAlive();
        release.countDown();
        closer.join();
        assertTrue(waited);
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertSame(slow, won.get());
    }

    @Test
    public void blockedSubCategoriesAreSentInTheBidRequests() throws Exception {
        Object[][] builders = {{new BypassBidRequester(), "buildBidJson"}, {new DynalystBidRequester(), "buildBidJson"},
                {new FoutBidder(), "buildBidRequest"}};
        for (Object[] b : builders) {
            // Each builder is reached by reflection through getDeclaredMethod and setAccessible,
            // with a config blocking IAB1 and IAB1-2. Both must appear, in that order, in the
            // request's bcat array.
            Method build = b[0].getClass().getDeclaredMethod((String) b[1], AdNetworkConfig.class, AdData.class);
            build.setAccessible(true);
            String json = (String) build.invoke(b[0], config(new String[]{"IAB1", "IAB1-2"}, null), new RtbAdNetworkResult());
            assertEquals("[\"IAB1\",\"IAB1-2\"]", new JSONObject(json).getJSONArray("bcat").toString());
        }
    }
}
