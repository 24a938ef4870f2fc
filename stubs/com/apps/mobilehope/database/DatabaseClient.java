package com.apps.mobilehope.database;

import android.content.Context;

/**
 * Stand-in for the maker's local purchase database: only the members this app calls. Nothing is
 * ever bought, so no purchase is found.
 */
public class DatabaseClient {
    private static DatabaseClient instance;

    public interface OnQuerySkuCodeListener {
        void onLoadBillingListener(BillingObject billingObject);
    }

    public static DatabaseClient getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseClient();
        }
        return instance;
    }

    /** Answers null: no purchase of that SKU is stored. */
    public void querySku(String skuCode, OnQuerySkuCodeListener listener) {
        listener.onLoadBillingListener(null);
    }
}
