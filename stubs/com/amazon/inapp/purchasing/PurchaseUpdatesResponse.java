// Stand-in for Amazon's In-App Purchasing library (com.amazon.inapp.purchasing), not the real one:
// the answer to a purchase updates request: receipts since the offset asked for, and the next offset.
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.Set;

public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final String userId;
    private final Set<Receipt> receipts;
    private final Offset offset;

    PurchaseUpdatesResponse(String requestId, String userId, Set<Receipt> receipts, Offset offset) {
        this.requestId = requestId;
        this.userId = userId;
        this.receipts = receipts;
        this.offset = offset;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Fixed answers here: always SUCCESSFUL, no revoked SKUs and never more pages. Amazon's class
     * reports real ones.
     */
    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return PurchaseUpdatesRequestStatus.SUCCESSFUL;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return Collections.emptySet();
    }

    public Offset getOffset() {
        return offset;
    }

    public boolean isMore() {
        return false;
    }

    @Override
    public String toString() {
        return "PurchaseUpdatesResponse(" + requestId + ", " + receipts + ", offset " + offset + ")";
    }
}
