/*
 * Sends requests to the store's billing service through a bound interface and routes the store's
 * answering broadcasts back to the requests that caused them. Each request calls runRequest. If
 * the service is bound, the request runs at once. Otherwise it waits in the static pending queue
 * while a bind starts, and onServiceConnected drains that queue. A request whose run returns a
 * non-negative ID stays in the static sent map until the response-code broadcast with that ID
 * arrives. A notification broadcast triggers a purchase-information request. The signed data that
 * comes back is stored and reported through ResponseHandler, and any notification IDs it carries
 * are then confirmed.
 */
package jp.co.torrevia.android.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds to the store's billing service and sends it the requests: check support, purchase with
 * a payload, restore, and the purchase information and confirmations that its notifications ask
 * for. The store answers with broadcasts that BillingReceiver hands to handleCommand.
 */
public class BillingService implements ServiceConnection {

    /** The bound store, shared by every instance, and the requests waiting for it. */
    private static IMarketBillingService sService;
    /**
     * Requests queued before the service connected. The queue is shared by all instances and
     * drained in order by onServiceConnected.
     */
    private static final LinkedList<BillingRequest> sPendingRequests = new LinkedList<BillingRequest>();
    /**
     * Requests sent and waiting for a response code, keyed by the store's request ID.
     * handleCommand removes each one when its answer arrives, so each is answered at most once.
     */
    private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();
    /**
     * Source of the random nonce put into each restore and purchase-information request.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private Context mContext;
    /**
     * Whether this instance's bind call succeeded; unbind does nothing while it is false.
     */
    private boolean mBound = false;

    public void setContext(Context context) {
        mContext = context;
    }

    /** One request to the store; it waits in sPendingRequests while the store is not bound. */
    abstract class BillingRequest {
        protected long mRequestId;

        /**
         * Returns true when the request ran or was queued, and false when it failed remotely or
         * the bind was refused. For example, a first purchase with no bound service starts a bind,
         * queues itself and returns true before anything is sent.
         */
        boolean runRequest() {
            if (sService != null) {
                return runIfConnected();
            }
            // The request is queued only after a successful bind; if binding fails it is not kept
            // anywhere and the call returns false.
            if (bindToMarketBillingService()) {
                sPendingRequests.add(this);
                return true;
            }
            return false;
        }

        boolean runIfConnected() {
            try {
                mRequestId = run();
                // A negative ID, such as the -1 that CheckBillingSupported returns, means no
                // response-code broadcast is expected, so the request is not tracked.
                if (mRequestId >= 0) {
                    sSentRequests.put(mRequestId, this);
                }
                return true;
            } catch (RemoteException e) {
                LogUtils.printLog(e);
                // A remote failure clears the shared service, so the next runRequest binds again
                // instead of reusing the broken connection.
                sService = null;
                return false;
            }
        }

        Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, method);
            // Every request carries the method name, API version 1 and the app's package name, so
            // mContext must be set before any request runs.
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
            return request;
        }

        long send(Bundle request) throws RemoteException {
            Bundle response = sService.sendBillingRequest(request);
            // A response without a request ID yields -1, which runIfConnected does not track.
            return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID,
                    Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        /** Runs the request and gives its request ID, or a negative one when none is expected. */
        protected abstract long run() throws RemoteException;

        /**
         * The default ignores the code; only RequestPurchase and RestoreTransactions override it
         * to report to ResponseHandler.
         */
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
        }
    }

    class CheckBillingSupported extends BillingRequest {
        @Override
        protected long run() throws RemoteException {
            Bundle response = sService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
            int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
            // Answered synchronously from the returned bundle, so no broadcast is awaited. Billing
            // counts as supported only when the code equals RESULT_OK's ordinal, 0.
            ResponseHandler.checkBillingSupportedResponse(
                    responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // With a null payload the key is left out of the bundle entirely.
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            return send(request);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
            // A fresh nonce is drawn for each restore request.
            request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
            return send(request);
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    class GetPurchaseInformation extends BillingRequest {
        private final String[] mNotifyIds;

        GetPurchaseInformation(String[] notifyIds) {
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
            // Sends every given notification ID in one request.
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            return send(request);
        }
    }

    class ConfirmNotifications extends BillingRequest {
        private final String[] mNotifyIds;

        ConfirmNotifications(String[] notifyIds) {
            mNotifyIds = notifyIds;
        }

        @Override
        protected long run() throws RemoteException {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
            return send(request);
        }
    }

    public boolean checkBillingSupported() {
        // Each public call builds a new request object. The boolean says whether the request was
        // run or queued, not what the store decided; that arrives later through ResponseHandler.
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    /** A broadcast of the store, as BillingReceiver hands it on. */
    void handleCommand(Intent intent) {
        String action = intent.getAction();
        if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
            // A broadcast without an ID gives -1. That key is never stored, so such a broadcast is
            // ignored.
            long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1);
            BillingRequest request = sSentRequests.remove(requestId);
            if (request != null) {
                // A missing or out-of-range code becomes RESULT_ERROR, through the default extra
                // or through the range check in valueOf.
                request.responseCodeReceived(Consts.ResponseCode.valueOf(
                        intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
            }
        } else if (Consts.ACTION_NOTIFY.equals(action)) {
            // Each notification is fetched on its own, as a one-element array holding its
            // notification ID.
            new GetPurchaseInformation(new String[] {intent.getStringExtra(Consts.NOTIFICATION_ID)}).runRequest();
        } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
        }
    }

    /** Stores and reports each order of the store's purchase information, then confirms them. */
    private void purchaseStateChanged(String signedData) {
        ArrayList<String> notifyIds = new ArrayList<String>();
        try {
            // A missing orders array means nothing is stored or confirmed. Malformed JSON, or an
            // order lacking purchaseState, productId or purchaseTime, ends the loop: orders
            // already handled stay stored, but no confirmation is sent.
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.has("notificationId")) {
                    // Only orders that carry a notificationId are confirmed later.
                    notifyIds.add(order.getString("notificationId"));
                }
                // A missing order ID becomes "" and a missing payload null; a state number out of
                // range becomes CANCELED through PurchaseState.valueOf.
                ResponseHandler.purchaseResponse(mContext,
                        Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId", ""),
                        order.getLong("purchaseTime"), order.optString("developerPayload", null));
            }
        } catch (JSONException e) {
            LogUtils.printLog(e);
            return;
        }
        // Confirmation is sent only after every order is stored, as one request for all collected
        // IDs.
        if (!notifyIds.isEmpty()) {
            new ConfirmNotifications(notifyIds.toArray(new String[notifyIds.size()])).runRequest();
        }
    }

    private boolean bindToMarketBillingService() {
        Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
        // Limits the bind to the store's own package.
        intent.setPackage(Consts.MARKET_PACKAGE);
        try {
            // A SecurityException during binding counts the same as a refused bind.
            mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LogUtils.printLog(e);
            mBound = false;
        }
        return mBound;
    }

    public void unbind() {
        if (mBound) {
            mContext.unbindService(this);
            mBound = false;
            // Clearing the shared service makes the next request bind again.
            sService = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Queued requests run in the order they were queued, each removed before it runs, so none
        // is sent twice from the queue.
        sService = IMarketBillingService.Stub.asInterface(service);
        while (!sPendingRequests.isEmpty()) {
            sPendingRequests.removeFirst().runIfConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Later requests will bind again; requests already sent stay in sSentRequests and can
        // still be answered by broadcast.
        sService = null;
    }
}
