/*
 * Stores payment orders in a local SQLite "orders" table so they can be verified after a purchase
 * completes. A row is inserted when an order is created. updateOrder adds the Google receipt and
 * sets _state to 1, which queryValidOrders selects. deleteOrder removes the row once verification
 * ends. One lazily built instance holds the helper, and every method checks that createDbHelper
 * has run.
 */
package com.dravorio.sdk.payment.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.google.core.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateDatabase {

    private static final String TAG = OperateDatabase.class.getSimpleName();

    /**
     * Columns fillData reads; _state and _time_stamp are used in queries but never returned.
     */
    private String[] projection = {
            "user_id",
            "player_id",
            "game_id",
            "server_id",
            "package_channel",
            "channel",

            "order_id",
            "payload",
            "amount",
            "currency",
            "transaction_id",
            "product_id",
            "product_name",
            "purchase_data",
            "data_signature"
    };

    /**
     * Null until createDbHelper runs; the public methods return -1, null, an empty list or nothing
     * until then.
     */
    private OrderDbHelper mDbHelper;

    /**
     * The holder class builds the instance on first getInstance, and class initialisation makes
     * that thread-safe.
     */
    private static final class OperateDatabaseHolder {
        private static final OperateDatabase INSTANCE = new OperateDatabase();
    }

    private OperateDatabase() {
    }

    public static final OperateDatabase getInstance() {
        return OperateDatabaseHolder.INSTANCE;
    }


    /**
     * 创建数据库辅助类OrderDbHelper
     */
    public void createDbHelper(Context context) {
        synchronized (this) {
            // The application context is kept so the helper does not hold an Activity.
            mDbHelper = new OrderDbHelper(context.getApplicationContext());
        }
    }


    /**
     * InsertOrder
     *
     * @return ID in database
     */
    public long insertOrder(PZOrder order) {
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return -1;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_id", order.getUserId());
        values.put("player_id", order.getPlayerId());
        values.put("server_id", order.getServerId());
        values.put("order_id", order.getOrderId());
        values.put("product_id", order.getProductId());
        values.put("product_name", order.getProductName());
        values.put("payload", order.getPayload());
        values.put("amount", order.getAmount());
        values.put("currency", order.getCurrency());
        values.put("game_id", order.getGameId());
        values.put("package_channel", order.getPackageChannel());
        values.put("channel", order.getChannel());
        // Seconds since the epoch; queryValidOrders sorts on it.
        values.put("_time_stamp", System.currentTimeMillis() / 1000);

        return db.insert("orders", null, values);
    }


    /**
     * Update the original receipt
     *
     * @param purchase The query inventory receipts from google play
     * @return The count of records
     */
    public int updateOrder(Purchase purchase) {
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return -1;
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Google's order id becomes transaction_id, which formatRequestData sends to the server.
        values.put("transaction_id", purchase.getOrderId());
        values.put("purchase_data", purchase.getOriginalJson());
        values.put("data_signature", purchase.getSignature());
        values.put("_time_stamp", System.currentTimeMillis() / 1000);
        values.put("_state", 1);
        // The developer payload must equal the stored order_id; a purchase made without it updates
        // no row.
        return db.update("orders", values, "order_id = ?",  new String[]{purchase.getDeveloperPayload()});
    }

    public PZOrder queryOrder(Purchase purchase) {
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return null;
        }

        String payload = purchase.getDeveloperPayload();
        if (payload == null) {
            // a null order id matches no row
            return null;
        }
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String selection = "order_id = ?";
        Cursor cursor = db.query("orders", projection, selection, new String[]{payload}, null, null, null);
        if (cursor == null) {
            return null;
        }

        PZOrder order = null;
        // Only the first matching row is read; order_id is the lookup key throughout this class.
        if (cursor.moveToFirst()) {
            order = fillData(cursor);
        }
        cursor.close();
        return order;
    }

    /**
     * Query valid orders
     *
     * @return Orders whose state is 1, newest first
     */
    public List<PZOrder> queryValidOrders() {
        List<PZOrder> orders = new ArrayList<>();

        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return orders;
        }
        
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Only rows that updateOrder has marked with a receipt qualify; new, unpaid orders are
        // left out.
        String selection = "_state = 1";
        Cursor cursor = db.query("orders", projection,
                selection, null, null, null, "_time_stamp DESC");
        if (cursor == null) {
            return orders;
        }

        while (cursor.moveToNext()) {
            orders.add(fillData(cursor));
        }
        cursor.close();
        return orders;
    }

    /**
     * Reads the cursor's current row, so the caller must have moved it onto a row.
     */
    private PZOrder fillData(Cursor cursor) {
        PZOrder order = new PZOrder();
        order.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        order.setPlayerId(cursor.getString(cursor.getColumnIndex("player_id")));
        order.setGameId(cursor.getString(cursor.getColumnIndex("game_id")));
        order.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
        order.setPackageChannel(cursor.getString(cursor.getColumnIndex("package_channel")));
        order.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
        order.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
        order.setPayload(cursor.getString(cursor.getColumnIndex("payload")));
        // Amount is read as text and parsed; a stored 1.99 comes back as 1.99f.
        order.setAmount(Float.valueOf(cursor.getString(cursor.getColumnIndex("amount"))));
        order.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));
        order.setTransactionId(cursor.getString(cursor.getColumnIndex("transaction_id")));
        order.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
        order.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));

        JSONObject receipt = null;
        try {
            // The two receipt columns are packed together so verifyOrder can send them as one
            // receipt_data value.
            receipt = new JSONObject();
            receipt.put("purchase_data", cursor.getString(cursor.getColumnIndex("purchase_data")));
            receipt.put("data_signature", cursor.getString(cursor.getColumnIndex("data_signature")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        order.setReceipt(receipt);
        return order;
    }

    public void deleteOrder(String orderId) {
        if (mDbHelper == null) {
            Log.e(TAG, "mDBHelper is null, Please call createDbHelper method before !");
            return;
        }
        // An order_id with no matching row changes nothing.
        mDbHelper.getWritableDatabase().delete("orders", "order_id = ?" , new String[]{orderId});
    }

    /**
     * 关闭数据库
     */
    public void closeDatabase() {
        if (mDbHelper != null) {
            // mDbHelper stays set, so later calls still pass the null check and the helper reopens
            // the database when asked.
            mDbHelper.close();
        }
    }

}
