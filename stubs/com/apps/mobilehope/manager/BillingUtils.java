package com.apps.mobilehope.manager;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's billing helper: only the members this app calls. It answers unpaid:
 * the connection succeeds and SKU details come back with a price, but no purchase goes through.
 */
public class BillingUtils {
    private static BillingUtils instance;
    private OnBillingClientListener listener;

    public interface OnBillingClientListener {
        void onBillingServiceConnection();

        void onBillingServiceDisconnected();

        void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);

        void onSkuDetailsResponseError();

        void onPurchasesUpdatedDone(String skuId);

        void onPurchasesUpdatedError(int requestCode);
    }

    public static BillingUtils getInstance() {
        if (instance == null) {
            instance = new BillingUtils();
        }
        return instance;
    }

    public void setOnBillingClientListener(OnBillingClientListener listener) {
        this.listener = listener;
    }

    public void onConnection(Activity activity) {
        listener.onBillingServiceConnection();
    }

    /** Details for each SKU, in-app products when inApp, else subscriptions. */
    public void querySkuDetails(boolean inApp, List<String> skuList) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : skuList) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku)
                        .put("type", inApp ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS)
                        .put("price", "$0.99").put("price_amount_micros", 990000)
                        .put("price_currency_code", "USD").toString()));
            }
        } catch (JSONException e) {
            listener.onSkuDetailsResponseError();
            return;
        }
        listener.onSkuDetailsResponse(details);
    }

    /** The purchase does not go through: billing is not available. */
    public void startPayBilling(SkuDetails skuDetails) {
        listener.onPurchasesUpdatedError(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public void onDestroy() {
        listener = null;
    }
}
