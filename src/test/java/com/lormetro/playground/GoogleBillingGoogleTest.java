/*
 * Checks the Google Play billing path of the game object against an IabHelper that tracks approved
 * and owned SKUs. Each call runs between settles with the log cleared, so the returned list holds
 * only the lines that one call produced.
 */
package com.lormetro.playground;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.util.IabHelper;
import com.lormetro.playground.hoteldash.HotelDash;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingGoogleTest {
    private final PlaygroundGame g = Engine.game(Robolectric.buildActivity(HotelDash.class).setup().get());

    /**
     * The first settle drains earlier work so its lines are cleared away. The second settle lets
     * the call's response reach the log.
     */
    private List<String> after(Runnable call) throws Exception {
        Engine.settle(1);
        ShadowLog.clear();
        call.run();
        Engine.settle(1);
        return Engine.log();
    }

    @Test
    public void purchaseFailsUntilApprovedThenIsOwnedUntilConsumed() throws Exception {
        // The status is 1 before approval, 0 for the first approved purchase, and 3 once the SKU
        // is already owned.
        assertEquals(List.of("googlePurchaseResponse(1, tg.gem)"), after(() -> g.googlePurchaseRequest("tg.gem")));
        IabHelper.approvePurchase("tg.gem");
        assertEquals(List.of("googlePurchaseResponse(0, tg.gem)"), after(() -> g.googlePurchaseRequest("tg.gem")));
        assertEquals(List.of("googlePurchaseResponse(3, tg.gem)"), after(() -> g.googlePurchaseRequest("tg.gem")));
        // An inventory request answers only for owned SKUs, here tg.gem with status 3, and says
        // nothing about tg.none.
        assertEquals(List.of("googlePurchaseResponse(3, tg.gem)"),
                after(() -> g.googleInventoryRequest(new String[] {"tg.none", "tg.gem"})));
        after(() -> g.googleItemConsume("tg.gem"));
        assertEquals(List.of(), after(() -> g.googleInventoryRequest(new String[] {"tg.gem"})));
        // The price in micros, 1990000, comes back as 1.99 in the response (1990000 / 1000000).
        IabHelper.addCatalogueItem("tg.coins", "Coins", "100 coins", "$1.99", 1990000, "USD");
        assertEquals(List.of("googleItemResponse(tg.coins, Coins, 100 coins, $1.99, 1.99, USD)"),
                after(() -> g.googleItemRequest("tg.coins")));
    }

    @Test
    public void unknownOrUnownedSkusGetNoAnswer() throws Exception {
        assertEquals(List.of(), after(() -> g.googleItemRequest("tg.unknown")));
        assertEquals(List.of(), after(() -> g.googleItemConsume("tg.unknown")));
    }
}
