// Stand-in for Amazon's In-App Purchasing library (com.amazon.inapp.purchasing), not the real one:
// the answer to an item data request: catalogue items found and the SKUs not found.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final String requestId;
    private final String userId;
    private final ItemDataRequestStatus status;
    private final Map<String, Item> items;
    private final Set<String> unavailableSkus;

    ItemDataResponse(String requestId, String userId, Map<String, Item> items, Set<String> unavailableSkus) {
        this.requestId = requestId;
        this.userId = userId;
        this.items = items;
        this.unavailableSkus = unavailableSkus;
        // The status comes only from unavailableSkus, so this stub never reports FAILED, which the
        // real In-App Purchasing library returns when a request fails.
        status = unavailableSkus.isEmpty() ? ItemDataRequestStatus.SUCCESSFUL
                : ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }

    public Map<String, Item> getItemData() {
        return items;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    @Override
    public String toString() {
        return "ItemDataResponse(" + requestId + ", " + status + ", items " + items.keySet()
                + ", unavailable " + unavailableSkus + ")";
    }
}
