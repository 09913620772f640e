// Stand-in for Google Play in-app billing v3 helper's purchase, not the real one: just the bought SKU.
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
