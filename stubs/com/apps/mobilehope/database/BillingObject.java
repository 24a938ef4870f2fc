package com.apps.mobilehope.database;

/**
 * Stand-in for the maker's purchase records: only the members this app calls.
 */
public class BillingObject {
    private String skuCode;

    public String getSkuCode() {
        return skuCode;
    }
}
