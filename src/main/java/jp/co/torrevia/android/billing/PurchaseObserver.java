/*
 * Wraps an activity and its BillingEvent and forwards each billing callback to the event through
 * the activity's runOnUiThread, so the event runs on the UI thread whatever thread the store's
 * answer came in on. A successful restore also records a flag in the activity's preferences before
 * the event is posted.
 */
package jp.co.torrevia.android.billing;

import android.app.Activity;
import android.content.Context;

/**
 * Passes the results of the billing requests to a screen's BillingEvent, on the screen's thread.
 */
public class PurchaseObserver {

    private final Activity mActivity;
    private final BillingEvent mBillingEvent;

    public PurchaseObserver(Activity activity, BillingEvent billingEvent) {
        mActivity = activity;
        mBillingEvent = billingEvent;
    }

    void onBillingSupported(final boolean supported) {
        // The callback's arguments are declared final so the Runnable can capture them; it runs at
        // once when already on the UI thread and is posted otherwise.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mBillingEvent.onBillingSupported(supported);
            }
        });
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mBillingEvent.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
                        developerPayload);
            }
        });
    }

    void onRequestPurchaseResponse(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mBillingEvent.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void onRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        // A restored database need not be restored again (InAppBillingActivity.restoreDatabase).
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            // Written on the calling thread before the event is posted, and commit writes
            // synchronously, so the flag is stored even if the event has not run yet.
            mActivity.getPreferences(Context.MODE_PRIVATE).edit()
                    .putBoolean(InAppBillingActivity.DB_INITIALIZED, true).commit();
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mBillingEvent.onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
