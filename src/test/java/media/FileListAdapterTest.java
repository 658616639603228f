/*
 * Tests FileListAdapter in the picker Util_ActivityListFilesPick over three song files. open()
 * builds the picker, waits for the adapter's loader thread, and idles the main looper so loaded
 * thumbnails get bound. thumbnail() reads a row's bitmap, or null. The second test replaces
 * MediaQuery.idMap with a map whose lookups can be held, to control where a loader stops while
 * updates rebind rows and replace it.
 */
package media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galratix.SpeedChangeMusicPlayer.R;
import com.galratix.SpeedChangeMusicPlayer.galratixChooseFilesPick.Util_ActivityListFilesPick;
import com.galratix.SpeedChangeMusicPlayer.playActivity_listPlayListTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
	ListView lv;
	FileListAdapter adapter;

	/** The picker on three songs, its loader done and its rows showing their thumbnails. */
	String open() throws Exception {
		String root = playActivity_listPlayListTest.songs("Music/a.wav", "Music/b.wav", "Music/c.wav");
		lv = Robolectric.buildActivity(Util_ActivityListFilesPick.class).setup().get().findViewById(R.id.listView);
		adapter = (FileListAdapter) lv.getAdapter();
		adapter.loader.join();
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	Bitmap thumbnail(int row) {
		Drawable d = ((ImageView) lv.getChildAt(row).findViewById(R.id.item_image)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void aNewListIsShownWithNothingChecked() throws Exception {
		String root = open();
		// The first row starts checked. After updateItems with a new one-item list, the count is 1
		// and nothing is checked.
		assertTrue(adapter.isChecked(0));
		MediaItem item = new MediaItem();
		item.setName("c.wav");
		item.setParentPath(root + "Music/");
		ArrayList list = new ArrayList();
		list.add(item);
		adapter.updateItems(list);
		assertEquals(1, adapter.getCount());
		assertSame(item, adapter.getItem(0));
		assertFalse(adapter.isChecked(0));
	}

	@Test
	public void anUpdateRebindsShownThumbnailsAndStopsTheOldLoader() throws Exception {
		open();
		assertNotNull(thumbnail(0));
		// the next loader is held while it loads the second row's thumbnail, the one after it
		// while it loads its first
		CountDownLatch loading = new CountDownLatch(1), release = new CountDownLatch(1), last = new CountDownLatch(1);
		MediaQuery.idMap = new HashMap() {
			int calls;

			@Override
			public Object get(Object key) {
				// Call 1 returns at once. Call 2 waits on release and every later call waits on
				// last, each for at most 10 s, and every held call first signals loading. All
				// calls return null.
				if (++calls >= 2) {
					loading.countDown();
					try {
						(calls == 2 ? release : last).await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				return null;
			}
		};
		MediaQuery.idMap.put("", "");
		// Updating with the same items starts a new loader and rebinds the rows on screen.
		adapter.updateItems((ArrayList) adapter.items);
		// the next frame lays the rows out before drawing them: none may show a recycled bitmap
		lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		for (int i = 0; i < lv.getChildCount(); i++) {
			assertTrue(thumbnail(i) == null || !thumbnail(i).isRecycled());
		}
		// the held loader is cancelled by the next update; released, it puts nothing more
		assertTrue(loading.await(10, TimeUnit.SECONDS));
		// Kept before the next update replaces adapter.loader, so the test can join the cancelled
		// loader.
		FileListAdapter.ThumbnailLoader old = adapter.loader;
		adapter.updateItems((ArrayList) adapter.items);
		release.countDown();
		old.join();
		// Once the old loader has ended, no bitmap left in the cache may be recycled.
		for (Object bitmap : adapter.bitmapCache.values()) {
			assertFalse(((Bitmap) bitmap).isRecycled());
		}
		// Frees the newest loader, which is held at its first lookup.
		last.countDown();
	}
}
