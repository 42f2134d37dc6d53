/*
 * Drives the billing extension through its FREFunction map as the AIR runtime would, against the
 * MarketBillingService that StoreDevice registers. Each call drains the main looper so the
 * service's answers arrive as status events, which the listener records in order as "code level"
 * strings. The single test checks the support reply, a purchase that ends cancelled, a purchase
 * completed after completeNextPurchase, the purchase-state object and exit.
 */
package jp.co.torrevia.android.billing.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.torrevia.android.billing.StoreDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketFREExtensionTest {

	/**
	 * Filled in arrival order by the listener set in load; the test reads it by index, so every
	 * event counts.
	 */
	private final List<String> events = new ArrayList<String>();

	/** Loads the extension as the AIR runtime does and gives its functions. */
	private Map<String, FREFunction> load(FREContext[] context) {
		MarketFREExtension extension = new MarketFREExtension();
		// initialize runs before createContext, in the order the runtime uses.
		extension.initialize();
		context[0] = extension.createContext("");
		context[0].setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		context[0].setStatusEventListener(new FREContext.StatusEventListener() {
			public void onStatusEvent(String code, String level) {
				events.add(code + " " + level);
			}
		});
		return context[0].getFunctions();
	}

	private static FREObject call(Map<String, FREFunction> functions, String name, FREContext context,
			FREObject... args) {
		FREObject result = functions.get(name).call(context, args);
		// Idling runs what the service posted to the main looper, so a call's events are recorded
		// before the assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void supportPurchaseStateAndExitThroughTheFunctions() throws Exception {
		MarketBillingService store = StoreDevice.install();
		// A one-element array lets load hand the context back beside the function map.
		FREContext[] context = new FREContext[1];
		Map<String, FREFunction> functions = load(context);

		assertNull(call(functions, "support", context[0]));
		assertEquals("[MARKET_SUPPORT 1]", events.toString());

		call(functions, "request", context[0], FREObject.newObject("coin"));
		// Each request adds two events: its response (index 1 here) and then its state change
		// (index 2).
		assertEquals("REQUEST_PURCHASE_RESPONSE RESULT_OK itemId = coin", events.get(1));
		assertEquals("PURCHASE_STATE_CHANGE CANCELED", events.get(2));

		store.completeNextPurchase();
		call(functions, "request", context[0], FREObject.newObject("coin"));
		// The second request adds events 3 and 4; index 4 is its state change, now PURCHASED.
		assertEquals("PURCHASE_STATE_CHANGE PURCHASED", events.get(4));
		FREObject state = call(functions, "getPurchaseStateChange", context[0]);
		assertEquals("PURCHASED", state.getProperty("purchaseState").getAsString());
		assertEquals("coin", state.getProperty("itemId").getAsString());
		assertEquals("1", state.getProperty("quantity").getAsString());

		assertNull(call(functions, "exit", context[0]));
		// Five in all: one from support and two from each request; exit adds none.
		assertEquals(5, events.size());
	}
}
