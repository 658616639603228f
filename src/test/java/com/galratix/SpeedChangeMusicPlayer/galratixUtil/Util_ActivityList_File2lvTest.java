/*
 * Writes three lines to tmp/forLv.txt, opens Util_ActivityList_File2lv, and checks the order of
 * its rows and the result returned when a row is tapped.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.galratix.SpeedChangeMusicPlayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class Util_ActivityList_File2lvTest {
	@Test
	public void returnsTheTappedLine() {
		// Storage is mounted and the static context set so writeTextFile has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppUtils.appContext = RuntimeEnvironment.getApplication();
		AppUtils.writeTextFile("tmp/forLv.txt", "b\na/\nFirst\n", false);
		Util_ActivityList_File2lv a = Robolectric.buildActivity(Util_ActivityList_File2lv.class).setup().get();
		ListView lv = a.findViewById(R.id.listView);
		// The file holds b, a/, First, yet the rows show First, a/, b, an order matching a
		// case-sensitive sort.
		assertEquals("First", lv.getItemAtPosition(0));
		assertEquals("a/", lv.getItemAtPosition(1));
		// Row 2 is b; the 100 ms idle lets the tap's result and finish take effect.
		lv.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("b", shadowOf(a).getResultIntent().getStringExtra("key.StringData"));
	}
}
