// Stand-in for Amazon's In-App Purchasing library (com.amazon.inapp.purchasing), not the real one:
// the observer base class whose callbacks PurchasingManager answers; all callbacks do nothing by default.
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {
    final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
