/*
 * Checks the Amazon in-app purchase path through the activity's game object. Purchase and item
 * requests go out, then Engine.settle runs the main looper and the queued AsyncTasks until the
 * answers arrive. The engine log is then searched for the callback lines. A purchase reports
 * status 0 for an approved SKU and 1 otherwise.
 */
package com.lormetro.playground;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.lormetro.playground.hoteldash.HotelDash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapTest {
    /**
     * Each test gets a fully set-up HotelDash activity, so its start-up work has run before the
     * test body.
     */
    private final Activity activity = Robolectric.buildActivity(HotelDash.class).setup().get();

    @Test
    public void purchaseFailsUnlessApproved() throws Exception {
        // Only iap-ok is approved, so iap-no is expected to come back with status 1.
        PurchasingManager.approvePurchase("iap-ok");
        Engine.game(activity).amazonPurchaseRequest("iap-no");
        Engine.game(activity).amazonPurchaseRequest("iap-ok");
        // Several rounds are run because each round only waits for the AsyncTasks queued before
        // it, and a response may queue more work.
        Engine.settle(3);
        assertTrue(Engine.log().containsAll(java.util.List.of("amazonPurchaseResponse(1, iap-no)", "amazonPurchaseResponse(0, iap-ok)")));
    }

    @Test
    public void itemInTheCatalogueIsAnsweredAndAnUnknownOneNot() throws Exception {
        PurchasingManager.addCatalogueItem("iap-item", "Gold", "A bag", "$1.99");
        Engine.game(activity).amazonItemRequest("iap-item");
        Engine.game(activity).amazonItemRequest("iap-none");
        Engine.settle(3);
        assertTrue(Engine.log().contains("amazonItemResponse(iap-item, Gold, A bag, $1.99, 1.99, $)"));
        // An unknown SKU must produce no log line at all, so the whole log is searched for its
        // name.
        assertFalse(Engine.log().toString().contains("iap-none"));
    }

    @Test
    public void startSavesTheOffsetOfPurchaseUpdates() throws Exception {
        Engine.settle(3);
        // The user id is read from the purchasing library's shared preferences and names the
        // per-user file that holds the offset.
        String user = activity.getSharedPreferences("com.amazon.inapp.purchasing", Context.MODE_PRIVATE).getString("userId", null);
        assertEquals("0", activity.getSharedPreferences(user, Context.MODE_PRIVATE).getString("offset", null));
    }
}
