package jp.co.torrevia.android.billing.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import jp.co.torrevia.android.billing.StoreDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the AIR runtime and no more: loads MarketFREExtension, calls support, request,
 * getPurchaseStateChange and exit, and prints the status events it gets. The store is the
 * stand-in of stubs/, so the purchase ends unpaid.
 * Run with: mvn -q test -Dtest=AirRuntimeExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

	@Test
	public void run() throws Exception {
		// The store must be in place before the extension binds to it.
		StoreDevice.install();
		FREContext context = new MarketFREExtension().createContext("");
		// The extension is given a real activity before its first function is called.
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		context.setStatusEventListener(new FREContext.StatusEventListener() {
			public void onStatusEvent(String code, String level) {
				System.out.println("status event: " + code + " / " + level);
			}
		});
		Map<String, FREFunction> functions = context.getFunctions();
		call(functions, "support", context);
		call(functions, "request", context, FREObject.newObject("example_item"));
		// This is read only after the request's events have been processed, so it holds the state
		// that the request ended in.
		FREObject state = call(functions, "getPurchaseStateChange", context);
		System.out.println("purchase state: " + state.getProperty("purchaseState").getAsString() + ", item "
				+ state.getProperty("itemId").getAsString());
		call(functions, "exit", context);
	}

	private static FREObject call(Map<String, FREFunction> functions, String name, FREContext context,
			FREObject... args) {
		System.out.println("call " + name);
		FREObject result = functions.get(name).call(context, args);
		// Runs what was posted to the main looper, such as service callbacks and status events, so
		// each call's events arrive before the next call.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}
}
