// Stand-in for Amazon's In-App Purchasing library (com.amazon.inapp.purchasing), not the real one:
// proof that the user is entitled to a SKU.
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;

    Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return "ENTITLED";
    }

    public String getSubscriptionPeriod() {
        return null;
    }

    @Override
    public String toString() {
        return "Receipt(" + sku + ")";
    }
}
