// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// readiness callback of AmazonGamesClient.initialize.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceReady(AmazonGamesClient client);

    void onServiceNotReady(AmazonGamesStatus status);
}
