/*
 * Keeps a static list of PurchaseObservers and passes each billing result to every one of them. A
 * purchase state change is first written to a PurchaseDatabase opened just for that call, and
 * observers receive the product's resulting quantity.
 */
package jp.co.torrevia.android.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each billing result to the registered PurchaseObservers; purchase state changes are
 * stored in the PurchaseDatabase first.
 */
public class ResponseHandler {

    /**
     * Touched only through the synchronized methods, which hold the class lock; register skips an
     * observer already in the list.
     */
    private static final List<PurchaseObserver> sObservers = new ArrayList<PurchaseObserver>();

    public static synchronized void register(PurchaseObserver observer) {
        if (!sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sObservers.remove(observer);
    }

    private static synchronized List<PurchaseObserver> observers() {
        // A copy taken under the lock, so callbacks can loop over it while observers register or
        // unregister.
        return new ArrayList<PurchaseObserver>(sObservers);
    }

    static void checkBillingSupportedResponse(boolean supported) {
        for (PurchaseObserver observer : observers()) {
            observer.onBillingSupported(supported);
        }
    }

    static void responseCodeReceived(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        for (PurchaseObserver observer : observers()) {
            observer.onRequestPurchaseResponse(request, responseCode);
        }
    }

    static void responseCodeReceived(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        for (PurchaseObserver observer : observers()) {
            observer.onRestoreTransactionsResponse(request, responseCode);
        }
    }

    static void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
            String productId, String orderId, long purchaseTime, String developerPayload) {
        // A new database is opened and closed for each order. close runs in finally even if the
        // update throws, and then no observer is told.
        PurchaseDatabase db = new PurchaseDatabase(context);
        int quantity;
        try {
            quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime,
                    developerPayload);
        } finally {
            db.close();
        }
        // Observers receive the product's count after this order; for example, 0 once its only
        // purchased order is refunded.
        for (PurchaseObserver observer : observers()) {
            observer.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
                    developerPayload);
        }
    }
}
