/*
 * Registers a MarketBillingService as the service Robolectric hands back when the app binds the
 * market billing action in the market package, and returns it so a test can steer later purchases.
 */
package jp.co.torrevia.android.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.MarketBillingService;

import org.robolectric.RuntimeEnvironment;

/** The device's store, as it answers the app's bind: the stand-in billing service of stubs/. */
public class StoreDevice {

	public static MarketBillingService install() {
		Application app = RuntimeEnvironment.getApplication();
		MarketBillingService store = new MarketBillingService(app);
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		// The service is keyed by this intent, so the app's bind must use the same action and
		// package.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(Consts.MARKET_PACKAGE, MarketBillingService.class.getName()), store);
		return store;
	}
}
