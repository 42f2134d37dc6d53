package jp.co.torrevia.android.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's three broadcasts (response code, notification, purchase state change)
 * and hands them to BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast gets a fresh instance. The bound store and the request tables are static,
        // so all instances share them.
        BillingService service = new BillingService();
        // The receiver's own context cannot bind services, but the application context can.
        service.setContext(context.getApplicationContext());
        service.handleCommand(intent);
    }
}
