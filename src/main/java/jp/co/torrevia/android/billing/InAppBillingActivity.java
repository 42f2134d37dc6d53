/*
 * Base activity for screens that use in-app billing. Subclasses implement the BillingEvent
 * callbacks and call the protected helpers to check support, request purchases, restore past
 * transactions and query purchased items. onCreate builds the billing service, the purchase
 * database and a purchase observer, and registers the observer with ResponseHandler. onStart and
 * onStop register and unregister the observer again, and onDestroy unbinds the service and closes
 * the database. It also builds two warning dialogs that link to a help page adjusted to the
 * locale.
 */
package jp.co.torrevia.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import jp.co.torrevia.android.libs.R;

public abstract class InAppBillingActivity extends Activity implements BillingEvent {

    private BillingService mBillingService;

    private PurchaseObserver mInAppBillingPurchaseObserver;

    private PurchaseDatabase mPurchaseDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        mPurchaseDatabase = new PurchaseDatabase(this);
        mInAppBillingPurchaseObserver = new PurchaseObserver(this, this);
        ResponseHandler.register(mInAppBillingPurchaseObserver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ResponseHandler.register(mInAppBillingPurchaseObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(mInAppBillingPurchaseObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingService.unbind();
        mPurchaseDatabase.close();
    }

    protected boolean checkBillingSupported() {
        return mBillingService.checkBillingSupported();
    }

    protected boolean requestPurchase(String productId, String developerPayload) {
        return mBillingService.requestPurchase(productId, developerPayload);
    }

    private void restoreTransactions() {
        mBillingService.restoreTransactions();
    }

    protected Cursor queryAllPurchasedItems() {
        return mPurchaseDatabase.queryAllPurchasedItems();
    }

    /** DB初期化済みかを保存するプリファレンスのキー */
    protected static final String DB_INITIALIZED = "db_initialized";

    /** ダイアログ表示 */
    protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
    protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /**
     * Restores transactions only when this activity's private preferences lack a true
     * DB_INITIALIZED flag. Nothing here sets that flag, so it must be written elsewhere, or each
     * call restores again. getPreferences is scoped to the activity class, so each subclass keeps
     * its own flag.
     */
    protected void restoreDatabase() {
        final boolean initialized = getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            restoreTransactions();
            LogUtils.printLog(getString(R.string.billing_restoring_transactions));
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_CANNOT_CONNECT_ID:
            dialog = createDialog(R.string.billing_cannot_connect_title,
                    R.string.billing_cannot_connect_message);
            break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
            dialog = createDialog(R.string.billing_not_supported_title,
                    R.string.billing_not_supported_message);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    // ダイアログの生成
    private Dialog createDialog(int titleId, int messageId) {
        String helpUrl = replaceLanguageAndRegion(this.getString(R.string.billing_help_url));
        LogUtils.printLog(helpUrl);
        final Uri helpUri = Uri.parse(helpUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.billing_learn_more,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                                startActivity(intent);
                            }
                        });
        return builder.create();
    }

    /**
     * Replaces %lang% and %region% with the default locale's language and country in lowercase.
     * With Locale.JAPAN, "help/%lang%/%region%" becomes "help/ja/jp", and a locale with no country
     * leaves %region% empty. A string with neither placeholder is returned unchanged.
     */
    private String replaceLanguageAndRegion(final String str) {
        if (str.contains("%lang%") || str.contains("%region%")) {
            final Locale locale = Locale.getDefault();
            String result = str;
            result = result.replace("%lang%", locale.getLanguage().toLowerCase());
            result = result.replace("%region%", locale.getCountry().toLowerCase());
            return result;
        } else {
            return str;
        }
    }
}
