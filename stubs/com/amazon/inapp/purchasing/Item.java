// Stand-in for Amazon's In-App Purchasing library (com.amazon.inapp.purchasing), not the real one:
// one catalogue entry of the stand-in store.
package com.amazon.inapp.purchasing;

public class Item {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    Item(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return "ENTITLED";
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
}
