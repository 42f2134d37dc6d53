/*
 * Callbacks that a billing client implements to receive results: whether billing is supported,
 * purchase state changes with item, quantity, time and payload, and the responses to purchase and
 * restore requests.
 */
package jp.co.torrevia.android.billing;

public interface BillingEvent {

    /**
     * サービスの利用可否によるコールバック。
     * @param supported サービスの状態。
     */
    public void onBillingSupported(boolean supported);

    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
}
