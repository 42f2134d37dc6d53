/*
 * Bridges in-app billing to an AIR app by exposing four native functions to ActionScript and
 * turning billing callbacks into status events on one shared context. "support" must run first,
 * because it registers a broadcast receiver, creates the BillingService, registers a
 * PurchaseObserver that forwards to mBillingEvent, and then asks whether billing is supported.
 * "request" and "exit" use the service and observer stored by "support", while
 * "getPurchaseStateChange" reads the last purchase change saved by the callback. Each function
 * returns null on success, or a string describing the caught exception.
 */
package jp.co.torrevia.android.billing.air;

import android.app.Activity;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.Map;

import jp.co.torrevia.android.billing.BillingEvent;
import jp.co.torrevia.android.billing.BillingReceiver;
import jp.co.torrevia.android.billing.BillingService;
import jp.co.torrevia.android.billing.Consts;
import jp.co.torrevia.android.billing.PurchaseObserver;
import jp.co.torrevia.android.billing.ResponseHandler;

public class MarketFREExtension implements FREExtension {

	private FREContext freContext;
	private BillingService mBillingService;
	private PurchaseObserver mInAppBillingPurchaseObserver;
	private PurchaseStateChange purchaseStateChange = new PurchaseStateChange();

	/**
	 * Callbacks from PurchaseObserver that dispatch through freContext, so the context must exist
	 * before responses arrive; it does, because support obtains it through getContext.
	 */
	BillingEvent mBillingEvent = new BillingEvent() {
		@Override
		public void onBillingSupported(boolean supported) {
			String level;

			if (supported) {
				level = MarketEvent.MARKET_SUPPORT_LEVEL_ON;
			} else {
				level = MarketEvent.MARKET_SUPPORT_LEVEL_OFF;
			}

			// サポート状態変化イベントを発行
			freContext.dispatchStatusEventAsync(MarketEvent.MARKET_SUPPORT_CD, level);
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {

			// The event level is the response code's enum name, then " itemId = ", then the
			// product id; for product p1 and a code named NAME it is "NAME itemId = p1".
			String response = responseCode.name() + " itemId = " + request.mProductId;

			// 購入リクエストレスポンスイベントを発行
			freContext.dispatchStatusEventAsync(MarketEvent.REQUEST_PURCHASE_RESPONSE_CD, response);

		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {

			// Only the latest change is kept, since each call overwrites the shared fields.
			// Numbers are stored as text (quantity 3 becomes "3"), and the developer payload is
			// not stored.
			purchaseStateChange.setPurchaseState(purchaseState.name());
			purchaseStateChange.setItemId(itemId);
			purchaseStateChange.setQuantity(quantity + "");
			purchaseStateChange.setPurchaseTime(purchaseTime + "");

			// 購入処理状態変化イベントを発行
			freContext.dispatchStatusEventAsync(MarketEvent.PURCHASE_STATE_CHANGE_CD, purchaseState.name());

		}
	};

	/**
	 * Returns the same lazily built context whatever contextType is passed.
	 */
	@Override
	public FREContext createContext(String contextType) {
		return getContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}

	private FREContext getContext() {

		if (freContext != null) {
			return freContext;
		} else {

			freContext = new FREContext(){

				@Override
				public Map<String, FREFunction> getFunctions() {
					return getFuncs();
				}

				@Override
				public void dispose() {
				}
			};
		}

		return freContext;
	}

	/**
	 * A new map is built on each getFunctions call; the keys are the names ActionScript uses to
	 * call these functions.
	 */
	private Map<String, FREFunction> getFuncs() {
		Map<String, FREFunction> funcs = new HashMap<String, FREFunction>();
		funcs.put("support", isSupport());
		funcs.put("request", request());
		funcs.put("getPurchaseStateChange", getPurchaseStateChange());
		funcs.put("exit", exit());
		return funcs;
	}

	private FREFunction isSupport() {
		FREFunction func = new FREFunction() {

			@Override
			public FREObject call(FREContext context, FREObject[] args) {

				FREObject result = null;

				try {

					FREContext freContext = getContext();
					Activity activity = freContext.getActivity();

					// Listens for the three billing broadcast actions on the AIR activity so that
					// billing responses reach BillingReceiver.
					BillingReceiver mReceiver = new BillingReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.android.vending.billing.IN_APP_NOTIFY");
					filter.addAction("com.android.vending.billing.RESPONSE_CODE");
					filter.addAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
					activity.registerReceiver(mReceiver, filter);

					mBillingService = new BillingService();
					mBillingService.setContext(activity);

					mInAppBillingPurchaseObserver = new PurchaseObserver(activity, mBillingEvent);
					// Links ResponseHandler to the observer, which routes billing results to
					// mBillingEvent; exit undoes this link.
					ResponseHandler.register(mInAppBillingPurchaseObserver);

					// The answer does not come back as this function's return value; it arrives
					// later through onBillingSupported as a MARKET_SUPPORT event.
					mBillingService.checkBillingSupported();

				} catch (Exception e) {
					try {
						// toString is used here, so the exception class name is included, while
						// the other functions return only the message.
						result = FREObject.newObject(e.toString());
					} catch (FREWrongThreadException e1) {
					}
				}

				return result;
			}
		};
		return func;
	}

	private FREFunction request() {
		FREFunction func = new FREFunction() {

			@Override
			public FREObject call(FREContext context, FREObject[] args) {

				FREObject result = null;

				try {

					String itemCode;

					// args[0] is the product id; if support has not run, mBillingService is null
					// and the caught exception is returned instead.
					itemCode = args[0].getAsString();
					mBillingService.requestPurchase(itemCode, null);

				} catch (Exception e) {
					try {
						result = FREObject.newObject(e.getMessage());
					} catch (FREWrongThreadException e1) {
					}
				}

				return result;
			}
		};
		return func;
	}

	private FREFunction getPurchaseStateChange() {
		FREFunction func = new FREFunction() {

			@Override
			public FREObject call(FREContext context, FREObject[] args) {

				FREObject result = null;

				try {

					result = purchaseStateChange.getFREObject();

				} catch (Exception e) {
					try {
						result = FREObject.newObject(e.getMessage());
					} catch (FREWrongThreadException e1) {
					}
				}

				return result;
			}
		};
		return func;
	}

	private FREFunction exit() {
		FREFunction func = new FREFunction() {

			@Override
			public FREObject call(FREContext context, FREObject[] args) {

				FREObject result = null;

				try {

					// Stops routing billing results to the observer, then unbinds the service
					// created by support.
					ResponseHandler.unregister(mInAppBillingPurchaseObserver);
					mBillingService.unbind();

				} catch (Exception e) {
					try {
						result = FREObject.newObject(e.getMessage());
					} catch (FREWrongThreadException e1) {
					}
				}

				return result;
			}
		};
		return func;
	}

}
