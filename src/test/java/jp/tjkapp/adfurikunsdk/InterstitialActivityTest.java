/*
 * Checks that InterstitialActivity.show and SimpleInterstitialActivity.show each start a screen
 * from a plain parent activity, and that each started screen can be built through setup.
 * checkActivities(true) makes Robolectric throw when a started activity is not declared in the
 * manifest. Each started intent is then built into the class it names.
 */
package jp.tjkapp.adfurikunsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {
    @Test
    public void showStartsAnInterstitialScreenThatOpens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(InterstitialActivity.show(parent, null));
        assertTrue(SimpleInterstitialActivity.show(parent, null));
        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(parent).getNextStartedActivity();
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            assertTrue(Robolectric.buildActivity(screen, started).setup().get().getClass() == screen);
        }
    }
}
