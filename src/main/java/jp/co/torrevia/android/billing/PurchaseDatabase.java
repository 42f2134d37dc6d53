/*
 * Keeps two SQLite tables. The history table has one row per order ID holding its latest state.
 * The purchased table has one row per product holding how many of its orders are in the PURCHASED
 * state. updatePurchase writes an order and then recounts its product from history, so each
 * quantity always comes from the stored orders. The database is opened writable in the constructor
 * and stays open until close.
 */
package jp.co.torrevia.android.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The orders the store reported, and how many of each item are purchased.
 */
public class PurchaseDatabase {

    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String HISTORY_TABLE = "history";
    private static final String PURCHASED_TABLE = "purchased";

    /**
     * Both tables key on the _id column: the order ID in history and the product ID in purchased.
     */
    public static final String HISTORY_ORDER_ID_COL = "_id";
    public static final String HISTORY_STATE_COL = "state";
    public static final String HISTORY_PRODUCT_ID_COL = "productId";
    public static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    public static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";
    public static final String PURCHASED_PRODUCT_ID_COL = "_id";
    public static final String PURCHASED_QUANTITY_COL = "quantity";

    private final SQLiteOpenHelper mHelper;
    private final SQLiteDatabase mDb;

    public PurchaseDatabase(Context context) {
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (" + HISTORY_ORDER_ID_COL
                        + " TEXT PRIMARY KEY, " + HISTORY_STATE_COL + " INTEGER, "
                        + HISTORY_PRODUCT_ID_COL + " TEXT, " + HISTORY_PURCHASE_TIME_COL
                        + " INTEGER, " + HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT)");
                db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (" + PURCHASED_PRODUCT_ID_COL
                        + " TEXT PRIMARY KEY, " + PURCHASED_QUANTITY_COL + " INTEGER)");
            }

            // No migration is done; with DATABASE_VERSION at 1, SQLiteOpenHelper does not call
            // this method.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The first open runs onCreate, which creates both tables.
        mDb = mHelper.getWritableDatabase();
    }

    public void close() {
        mHelper.close();
    }

    /** Every purchased item: its product ID (_id) and quantity. */
    public Cursor queryAllPurchasedItems() {
        // All columns of the purchased table, unsorted; the caller must close the cursor.
        return mDb.query(PURCHASED_TABLE, null, null, null, null, null, null);
    }

    /**
     * Stores an order (a later state of the same order replaces the earlier one) and gives how
     * many of its item are now purchased.
     */
    public synchronized int updatePurchase(String orderId, String productId,
            Consts.PurchaseState state, long purchaseTime, String developerPayload) {
        // Synchronized on this instance only, so two PurchaseDatabase objects are not serialized
        // against each other.
        ContentValues order = new ContentValues();
        order.put(HISTORY_ORDER_ID_COL, orderId);
        order.put(HISTORY_STATE_COL, state.ordinal());
        order.put(HISTORY_PRODUCT_ID_COL, productId);
        order.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
        order.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
        // replace removes any row with the same order ID first, so a later cancel or refund
        // overwrites that order's row instead of adding one.
        mDb.replace(HISTORY_TABLE, null, order);

        // The count is rebuilt from history each time. Two PURCHASED orders of a product give 2;
        // if one of them is then stored as REFUNDED, the product gives 1.
        int quantity = (int) DatabaseUtils.queryNumEntries(mDb, HISTORY_TABLE,
                HISTORY_PRODUCT_ID_COL + " = ? AND " + HISTORY_STATE_COL + " = ?",
                new String[] {productId, String.valueOf(Consts.PurchaseState.PURCHASED.ordinal())});
        // A product left with no purchased order is deleted, so queryAllPurchasedItems lists only
        // products with a positive quantity.
        if (quantity == 0) {
            mDb.delete(PURCHASED_TABLE, PURCHASED_PRODUCT_ID_COL + " = ?", new String[] {productId});
        } else {
            ContentValues item = new ContentValues();
            item.put(PURCHASED_PRODUCT_ID_COL, productId);
            item.put(PURCHASED_QUANTITY_COL, quantity);
            mDb.replace(PURCHASED_TABLE, null, item);
        }
        return quantity;
    }
}
