// Stand-in for Amazon's In-App Purchasing library (com.amazon.inapp.purchasing), not the real one:
// an "unpaid" sandbox store. Each request returns a new id and is answered to the registered observer later
// on the main looper. Purchases fail unless a test approved the SKU; approved ones become entitlements of
// the user (a UUID kept in the app's preferences), which purchase updates report from an offset.
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class PurchasingManager {
    private static final Map<String, Item> catalogue = new HashMap<>();
    private static final Set<String> approved = new HashSet<>();
    private static final Map<String, List<String>> entitlements = new HashMap<>();
    private static BasePurchasingObserver observer;
    private static String userId;

    public static synchronized void addCatalogueItem(String sku, String title, String description, String price) {
        catalogue.put(sku, new Item(sku, title, description, price));
    }

    public static synchronized void approvePurchase(String sku) {
        approved.add(sku);
    }

    public static synchronized void registerObserver(BasePurchasingObserver o) {
        observer = o;
        SharedPreferences prefs = o.context.getSharedPreferences("com.amazon.inapp.purchasing", Context.MODE_PRIVATE);
        userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).commit();
        }
        // Every registration reports sandbox mode as true, whereas the real library passes false
        // when it runs against the live store.
        answer(obs -> obs.onSdkAvailable(true));
    }

    public static synchronized String initiateGetUserIdRequest() {
        String id = UUID.randomUUID().toString();
        GetUserIdResponse r = new GetUserIdResponse(id, userId, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL);
        answer(obs -> obs.onGetUserIdResponse(r));
        return id;
    }

    public static synchronized String initiateItemDataRequest(Set<String> skus) {
        String id = UUID.randomUUID().toString();
        Map<String, Item> items = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                items.put(sku, catalogue.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        ItemDataResponse r = new ItemDataResponse(id, userId, items, unavailable);
        answer(obs -> obs.onItemDataResponse(r));
        return id;
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        String id = UUID.randomUUID().toString();
        List<String> owned = entitlements.computeIfAbsent(userId, k -> new ArrayList<>());
        PurchaseResponse r;
        if (owned.contains(sku)) {
            r = new PurchaseResponse(id, userId, PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null);
        } else if (approved.contains(sku)) {
            owned.add(sku);
            // The purchase succeeds without any purchase screen, whereas the real library shows
            // Amazon's purchase dialog before it answers.
            r = new PurchaseResponse(id, userId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku));
        } else {
            r = new PurchaseResponse(id, userId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        }
        answer(obs -> obs.onPurchaseResponse(r));
        return id;
    }

    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
        String id = UUID.randomUUID().toString();
        List<String> owned = entitlements.computeIfAbsent(userId, k -> new ArrayList<>());
        Set<Receipt> receipts = new LinkedHashSet<>();
        // The offset is read as the count of entitlements already reported, whereas the real
        // library's offsets are opaque strings to be handed back.
        for (String sku : owned.subList(Integer.parseInt(offset.toString()), owned.size())) {
            receipts.add(new Receipt(sku));
        }
        Offset next = Offset.fromString(String.valueOf(owned.size()));
        PurchaseUpdatesResponse r = new PurchaseUpdatesResponse(id, userId, receipts, next);
        answer(obs -> obs.onPurchaseUpdatesResponse(r));
        return id;
    }

    private static void answer(Consumer<BasePurchasingObserver> call) {
        BasePurchasingObserver o = observer;
        new Handler(Looper.getMainLooper()).post(() -> call.accept(o));
    }
}
