/*
 * Stand-in for the store's billing service (the store is not to be had here). Billing is
 * supported; a purchase request is accepted and its order ends unpaid (CANCELED) unless a test
 * has called completeNextPurchase(), which makes the next one PURCHASED. It answers as the store
 * does, with the RESPONSE_CODE, IN_APP_NOTIFY and PURCHASE_STATE_CHANGED broadcasts to the
 * requesting package, and restores the completed orders on RESTORE_TRANSACTIONS.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends IMarketBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;
	private static final int CANCELED = 1;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long nextRequestId = 1;
	private boolean completeNext = false;
	/** Orders by notification ID, and the completed ones by package. */
	private final Map<String, JSONObject> notified = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> completed = new HashMap<String, List<JSONObject>>();

	public MarketBillingService(Context context) {
		this.context = context;
	}

	/** The next purchase is paid. Only a test calls this. */
	public synchronized void completeNextPurchase() {
		completeNext = true;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		try {
			if ("CHECK_BILLING_SUPPORTED".equals(method) || "CONFIRM_NOTIFICATIONS".equals(method)) {
				return response;
			}
			long requestId = nextRequestId++;
			response.putLong("REQUEST_ID", requestId);
			if ("REQUEST_PURCHASE".equals(method)) {
				purchase(packageName, requestId, request.getString("ITEM_ID"), request.getString("DEVELOPER_PAYLOAD"));
			} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				JSONArray orders = new JSONArray();
				for (String id : request.getStringArray("NOTIFY_IDS")) {
					if (notified.containsKey(id)) {
						orders.put(notified.get(id));
					}
				}
				stateChanged(packageName, request.getLong("NONCE"), orders);
				respond(packageName, requestId, RESULT_OK);
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				List<JSONObject> orders = completed.containsKey(packageName) ? completed.get(packageName)
						: new ArrayList<JSONObject>();
				stateChanged(packageName, request.getLong("NONCE"), new JSONArray(orders));
				respond(packageName, requestId, RESULT_OK);
			} else {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			}
		} catch (JSONException e) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	private void purchase(String packageName, long requestId, String itemId, String payload) throws JSONException {
		String notificationId = "notify-" + requestId;
		JSONObject order = new JSONObject().put("notificationId", notificationId).put("orderId", "order-" + requestId)
				.put("packageName", packageName).put("productId", itemId)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", completeNext ? PURCHASED : CANCELED);
		if (payload != null) {
			order.put("developerPayload", payload);
		}
		if (completeNext) {
			if (!completed.containsKey(packageName)) {
				completed.put(packageName, new ArrayList<JSONObject>());
			}
			JSONObject restored = new JSONObject(order.toString());
			restored.remove("notificationId");
			completed.get(packageName).add(restored);
		}
		completeNext = false;
		notified.put(notificationId, order);
		respond(packageName, requestId, RESULT_OK);
		Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName);
		notify.putExtra("notification_id", notificationId);
		broadcast(notify);
	}

	private void stateChanged(String packageName, long nonce, JSONArray orders) throws JSONException {
		Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName);
		changed.putExtra("inapp_signed_data", new JSONObject().put("nonce", nonce).put("orders", orders).toString());
		broadcast(changed);
	}

	private void respond(String packageName, long requestId, int responseCode) {
		Intent response = new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName);
		response.putExtra("request_id", requestId);
		response.putExtra("response_code", responseCode);
		broadcast(response);
	}

	/** The store's answers come later, as broadcasts, never inside the request. */
	private void broadcast(final Intent intent) {
		handler.post(new Runnable() {
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}
}
