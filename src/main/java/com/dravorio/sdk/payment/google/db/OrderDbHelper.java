package com.dravorio.sdk.payment.google.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local "orders" table: orders created on the server, then their Google Play receipts
 * (_state 1) until the server has verified them.
 */
public class OrderDbHelper extends SQLiteOpenHelper {

    public OrderDbHelper(Context context) {
        super(context, "pz_orders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE orders (user_id TEXT, player_id TEXT, game_id TEXT, server_id TEXT,"
                + " package_channel TEXT, channel TEXT, order_id TEXT, payload TEXT, amount REAL,"
                + " currency TEXT, transaction_id TEXT, product_id TEXT, product_name TEXT,"
                + " purchase_data TEXT, data_signature TEXT, _state INTEGER DEFAULT 0, _time_stamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
