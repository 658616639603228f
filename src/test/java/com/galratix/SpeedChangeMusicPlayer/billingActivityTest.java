/*
 * Tests the purchase screen against a billing client whose owned purchases are set through static
 * test hooks. The store is emptied after each test so a purchase never carries over. A free user
 * sees the free option, the price and the buy block, and a failed buy leaves them free. An owned
 * "001_noads" purchase switches the screen to its no-ads state and stores isNoAds in the default
 * preferences.
 */
package com.galratix.SpeedChangeMusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class billingActivityTest {

	@After
	public void emptyStore() {
		BillingClient.clearOwnedPurchasesForTest();
	}

	private static String text(billingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean isNoAds(billingActivity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNoAds", false);
	}

	@Test
	public void freeUserSeesThePriceAndBuyingEndsUnpaid() {
		// The controller is kept so the test can pause and resume the screen later.
		ActivityController<billingActivity> controller = Robolectric.buildActivity(billingActivity.class).setup();
		billingActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.view_billing_yourOption_free), text(activity, R.id.txYourOptionList));
		assertEquals("$2.99", text(activity, R.id.txPriceNoAds));
		ViewGroup buyBlock = activity.findViewById(R.id.ll1);
		assertEquals(View.VISIBLE, buyBlock.getVisibility());

		// Children 1 and 2 of the block are Buy and Details, in layout order.
		buyBlock.getChildAt(1).performClick(); // Buy
		// Pausing and resuming stands for the return from the purchase flow; with nothing owned,
		// the user stays free.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(isNoAds(activity));
		assertEquals(activity.getString(R.string.view_billing_yourOption_free), text(activity, R.id.txYourOptionList));

		buyBlock.getChildAt(2).performClick(); // Details
		ViewGroup root = activity.findViewById(R.id.rlRoot);
		// The detail panel is the root's last child, the one most recently added.
		TextView detail = root.getChildAt(root.getChildCount() - 1).findViewById(R.id.adText);
		assertEquals(activity.getString(R.string.view_billing_detail_noAds), detail.getText().toString());
	}

	@Test
	public void ownedPurchaseShowsNoAdsAndStoresIt() {
		// Added before the build so the first purchase query already finds it.
		BillingClient.addOwnedPurchaseForTest("001_noads");
		billingActivity activity = Robolectric.buildActivity(billingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.view_billing_yourOption_noAds), text(activity, R.id.txYourOptionList));
		// INVISIBLE rather than GONE, so the block keeps its layout space.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.txOptionNoAds).getVisibility());
		assertTrue(isNoAds(activity));
		ViewGroup root = activity.findViewById(R.id.rlRoot);
		TextView thanks = root.getChildAt(root.getChildCount() - 1).findViewById(R.id.adText);
		assertEquals(activity.getString(R.string.view_billing_youAreNoAds), thanks.getText().toString());
	}
}
