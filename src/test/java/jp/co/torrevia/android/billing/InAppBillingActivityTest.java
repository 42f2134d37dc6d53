/*
 * Robolectric tests for InAppBillingActivity through ShopActivity, a subclass that records each
 * callback as a string in events. Before each test StoreDevice.install() supplies the store, whose
 * next purchase a test can complete. A BillingReceiver is registered for the store's three
 * broadcast actions, and the screen is set up; after each test the screen is paused, stopped and
 * destroyed. Tests call the activity's billing methods, drain the main looper so replies arrive,
 * then check the recorded events and the purchase database through purchased().
 */
package jp.co.torrevia.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.libs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

	/** An app's screen built on InAppBillingActivity, recording what it is told. */
	public static class ShopActivity extends InAppBillingActivity {
		/**
		 * Callbacks append here in the order they run; tests compare the list through toString or
		 * contains.
		 */
		final List<String> events = new ArrayList<String>();

		public void onBillingSupported(boolean supported) {
			events.add("supported " + supported);
		}

		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload) {
			// Records the state name, item, quantity and payload, for example "PURCHASED gold 1
			// for-taro".
			events.add(purchaseState + " " + itemId + " " + quantity + " " + developerPayload);
		}

		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			events.add("request " + request.mProductId + " " + responseCode);
		}

		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			events.add("restore " + responseCode);
		}
	}

	private MarketBillingService store;
	private ActivityController<ShopActivity> controller;
	private ShopActivity shop;

	@Before
	public void setUp() {
		store = StoreDevice.install();
		// As the app's manifest registers the receiver for the store's broadcasts.
		IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_NOTIFY);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// Without this receiver the store's broadcasts would reach no callback in the test.
		RuntimeEnvironment.getApplication().registerReceiver(new BillingReceiver(), filter);
		controller = Robolectric.buildActivity(ShopActivity.class).setup();
		shop = controller.get();
	}

	@After
	public void tearDown() {
		// Tears down whichever activity the test left in controller, including one rebuilt during
		// the test.
		controller.pause().stop().destroy();
	}

	/**
	 * Runs the main looper's queued tasks; the callbacks recorded in events appear only after
	 * this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the quantity for itemId from the purchased-items cursor, where column 0 is the id
	 * and column 1 the quantity. It returns 0 when the item has no row, and if there were several
	 * rows the last match would win.
	 */
	private int purchased(String itemId) {
		Cursor items = shop.queryAllPurchasedItems();
		int quantity = 0;
		while (items.moveToNext()) {
			if (items.getString(0).equals(itemId)) {
				quantity = items.getInt(1);
			}
		}
		items.close();
		return quantity;
	}

	@Test
	public void supportIsReported() {
		assertTrue(shop.checkBillingSupported());
		idle();
		assertEquals("[supported true]", shop.events.toString());
	}

	@Test
	public void purchaseEndsUnpaidByDefault() {
		// Unless completeNextPurchase was called, the request is accepted with RESULT_OK, but the
		// purchase ends CANCELED with quantity 0 and nothing is stored.
		assertTrue(shop.requestPurchase("gold", "for-taro"));
		idle();
		assertTrue(shop.events.toString(), shop.events.contains("request gold RESULT_OK"));
		assertTrue(shop.events.toString(), shop.events.contains("CANCELED gold 0 for-taro"));
		assertEquals(0, purchased("gold"));
	}

	@Test
	public void completedPurchaseIsStoredAndReportedPurchased() {
		// completeNextPurchase makes the next request end PURCHASED, and the item is stored with
		// quantity 1.
		store.completeNextPurchase();
		shop.requestPurchase("gold", "for-taro");
		idle();
		assertTrue(shop.events.toString(), shop.events.contains("PURCHASED gold 1 for-taro"));
		assertEquals(1, purchased("gold"));
	}

	@Test
	public void restoreRefillsTheDatabaseAndSetsTheFlag() {
		store.completeNextPurchase();
		shop.requestPurchase("gold", null);
		idle();
		// Deleting purchase.db and rebuilding the screen leaves no stored items, so only the
		// restore can bring gold back.
		RuntimeEnvironment.getApplication().deleteDatabase("purchase.db");
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(ShopActivity.class).setup();
		shop = controller.get();
		assertEquals(0, purchased("gold"));

		shop.restoreDatabase();
		idle();
		assertEquals(1, purchased("gold"));
		assertTrue(shop.events.toString(), shop.events.contains("restore RESULT_OK"));
		// The restore also sets DB_INITIALIZED in the activity's preferences.
		assertTrue(shop.getPreferences(Context.MODE_PRIVATE).getBoolean(InAppBillingActivity.DB_INITIALIZED, false));

		shop.events.clear();
		// With the flag set, a second restore records no restore RESULT_OK event.
		shop.restoreDatabase();
		idle();
		assertFalse(shop.events.toString(), shop.events.contains("restore RESULT_OK"));
	}

	@Test
	public void bothDialogsOpen() {
		// Each dialog id builds its own alert: the cannot-connect alert is checked by its title,
		// the not-supported alert by its message.
		shop.showDialog(InAppBillingActivity.DIALOG_CANNOT_CONNECT_ID);
		AlertDialog cannot = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shop.getString(R.string.billing_cannot_connect_title), shadowOf(cannot).getTitle().toString());
		shop.showDialog(InAppBillingActivity.DIALOG_BILLING_NOT_SUPPORTED_ID);
		AlertDialog notSupported = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shop.getString(R.string.billing_not_supported_message), shadowOf(notSupported).getMessage().toString());
	}
}
