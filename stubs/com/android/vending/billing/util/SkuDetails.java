// Stand-in for Google Play in-app billing v3 helper's item details, not the real one: a catalogue entry.
package com.android.vending.billing.util;

public class SkuDetails {
    private final String sku, title, description, price, currencyCode;
    private final long priceAmountMicros;

    SkuDetails(String sku, String title, String description, String price, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return currencyCode;
    }
}
