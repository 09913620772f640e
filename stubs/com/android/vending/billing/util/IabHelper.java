// Stand-in for Google Play in-app billing v3 helper, not the real one: a local store that answers "unpaid".
// A purchase fails unless a test approved its SKU; answers arrive later on the main looper.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static final Map<String, SkuDetails> catalogue = new HashMap<>();
    private static final Set<String> approved = new HashSet<>();
    private static final Set<String> owned = new HashSet<>();

    private final Map<Integer, String> pendingSku = new HashMap<>();
    private final Map<Integer, OnIabPurchaseFinishedListener> pendingListener = new HashMap<>();

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public static void addCatalogueItem(String sku, String title, String description, String price,
            long priceAmountMicros, String currencyCode) {
        catalogue.put(sku, new SkuDetails(sku, title, description, price, priceAmountMicros, currencyCode));
    }

    public static void approvePurchase(String sku) {
        approved.add(sku);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        pendingSku.put(requestCode, sku);
        pendingListener.put(requestCode, listener);
        int resultCode = approved.contains(sku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        post(() -> handleActivityResult(requestCode, resultCode, null));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        String sku = pendingSku.remove(requestCode);
        OnIabPurchaseFinishedListener listener = pendingListener.remove(requestCode);
        if (sku == null) {
            return false;
        }
        IabResult result;
        if (owned.contains(sku)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
        } else if (resultCode == Activity.RESULT_OK && approved.contains(sku)) {
            owned.add(sku);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase failed.");
        }
        listener.onIabPurchaseFinished(result, result.isSuccess() ? new Purchase(sku) : null);
        return true;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        for (String sku : owned) {
            inv.purchases.put(sku, new Purchase(sku));
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (catalogue.containsKey(sku)) {
                    inv.details.put(sku, catalogue.get(sku));
                }
            }
        }
        post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inv));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        post(() -> {
            boolean ok = owned.remove(purchase.getSku());
            listener.onConsumeFinished(purchase, ok ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed.")
                    : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
        });
    }

    public void dispose() {
        pendingSku.clear();
        pendingListener.clear();
    }
}
