/*
 * Checks that progress published from a ProgressTask's background step reaches its progress
 * dialog. A direct executor runs doInBackground on the test thread. Idling the main looper then
 * delivers the queued progress update before the assertion.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressTaskTest {
    @Test
    public void progressPublishedByATaskMovesItsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressTask task = new ProgressTask(activity) {
            @Override
            protected Object doInBackground(Object[] params) {
                publishProgress(40);
                return null;
            }
        };
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, task.progressDialog.getProgress());
    }
}
