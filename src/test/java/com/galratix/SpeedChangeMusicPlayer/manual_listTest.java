/*
 * Drives the manual_list help screen, whose seven rows each open a page viewer dialog, a message
 * overlay, or a license dialog. idle() runs the looper for a second, then draws the viewer's
 * dialog so page scrolls settle. tapRow also checks that the tapped row's text turns gray. tip()
 * finds the overlay as rlRoot's last child holding an adText view, and pager() reads the current
 * viewer's ViewPager.
 */
package com.galratix.SpeedChangeMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viewer.ImageViewerDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class manual_listTest {
	private manual_list activity;
	private ListView list;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(manual_list.class).setup().get();
		list = activity.findViewById(R.id.listView);
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// frames drawn: the pager's scroll finishes in its computeScroll
		ImageViewerDialogFragment viewer = activity.getImageViewer();
		// At most two frames, and none once the viewer or its dialog is gone.
		for (int frame = 0; frame < 2 && viewer != null && viewer.getDialog() != null; frame++) {
			// Any off-screen bitmap works; the draw pass only needs to run.
			viewer.getDialog().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void tapRow(int position) {
		// All seven rows fit on screen, so a child index equals the list position.
		View row = list.getChildAt(position);
		list.performItemClick(row, position, position);
		idle();
		assertEquals(ContextCompat.getColor(activity, R.color.gray), ((TextView) row.findViewById(R.id.txt)).getCurrentTextColor());
	}

	/** The message overlay on rlRoot, or null. */
	private View tip() {
		ViewGroup root = activity.findViewById(R.id.rlRoot);
		// The overlay is added last so it lies on top; a last child without adText means no
		// overlay is showing.
		View last = root.getChildAt(root.getChildCount() - 1);
		return last.findViewById(R.id.adText) == null ? null : last;
	}

	private ViewPager pager() {
		return activity.getImageViewer().getViewPager();
	}

	@Test
	public void eachRowOpensItsPages() {
		assertEquals(7, list.getCount());
		assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.item_image)).getDrawable());

		tapRow(0);
		// Row 0 opens a five-page viewer.
		assertEquals(5, pager().getAdapter().getCount());
		activity.getImageViewer().dismiss();

		tapRow(1);
		// Row 1 shows only a message overlay.
		assertEquals(activity.getString(R.string.manual007_comment1), ((TextView) tip().findViewById(R.id.adText)).getText().toString());

		// the equalizer pages open once its message is closed
		ImageViewerDialogFragment before = activity.getImageViewer();
		tapRow(2);
		assertEquals(activity.getString(R.string.manual007a_comment1), ((TextView) tip().findViewById(R.id.adText)).getText().toString());
		// The viewer is still the earlier instance, so row 2 has not opened its pages yet.
		assertTrue(before == activity.getImageViewer());
		tip().performClick();
		idle();
		// Tapping the message opens the two equalizer pages.
		assertEquals(2, pager().getAdapter().getCount());
		activity.getImageViewer().dismiss();

		tapRow(3);
		assertEquals(1, pager().getAdapter().getCount());
		activity.getImageViewer().dismiss();
		idle();

		tapRow(4);
		// Row 4's overlay shows the comment part; row 5's hides it.
		assertEquals(View.VISIBLE, tip().findViewById(R.id.adComment).getVisibility());
		tapRow(5);
		assertEquals(activity.getString(R.string.manual009_comment1), ((TextView) tip().findViewById(R.id.adText)).getText().toString());
		assertEquals(View.GONE, tip().findViewById(R.id.adComment).getVisibility());

		tapRow(6);
		// Row 6 adds no overlay and instead shows the license dialog with the asset page.
		assertNull(tip());
		DialogFragment license = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LicenseDialogFragment");
		WebView web = license.getDialog().findViewById(R.id.web);
		assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void imageViewerPagesWithButtonsAndTaps() {
		tapRow(0);
		ImageViewerDialogFragment viewer = activity.getImageViewer();
		View dialogView = viewer.getDialog().getWindow().getDecorView();
		TextView left = dialogView.findViewById(R.id.text_left);
		TextView right = dialogView.findViewById(R.id.text_right);
		ViewGroup dots = dialogView.findViewById(R.id.ll_indicator_holder);
		assertEquals(activity.getString(R.string.view_indicator_close), left.getText().toString());
		assertEquals(5, dots.getChildCount());
		// The current page's dot is 20 wide: dot 0 on page 0 here, dot 4 on page 4 below.
		assertEquals(20, dots.getChildAt(0).getLayoutParams().width);

		right.performClick();
		idle();
		assertEquals(1, pager().getCurrentItem());
		// Past the first page the left button reads back instead of close.
		assertEquals(activity.getString(R.string.view_indicator_back), left.getText().toString());

		// a tap on the page's image area goes on to the next page
		ViewGroup page = (ViewGroup) viewer.getChildFragmentManager().getFragments().get(1).getView();
		page.performClick();
		idle();
		assertEquals(2, pager().getCurrentItem());
		ImageView image = (ImageView) page.getChildAt(0);
		// the placeholder's 9:16 shape is kept
		assertEquals(image.getLayoutParams().width * 16 / 9, image.getLayoutParams().height, 1);

		left.performClick();
		idle();
		assertEquals(1, pager().getCurrentItem());
		right.performClick();
		right.performClick();
		right.performClick();
		idle();
		// Three presses from page 1 reach the last page, 4, where the right button reads close.
		assertEquals(4, pager().getCurrentItem());
		assertEquals(activity.getString(R.string.view_indicator_close), right.getText().toString());
		assertEquals(20, dots.getChildAt(4).getLayoutParams().width);
		right.performClick();
		idle();
		// A right press on the last page closes the viewer.
		assertFalse(viewer.isAdded());

		// on the first page the left button closes
		tapRow(3);
		viewer = activity.getImageViewer();
		viewer.getDialog().getWindow().getDecorView().findViewById(R.id.text_left).performClick();
		idle();
		assertFalse(viewer.isAdded());
	}
}
