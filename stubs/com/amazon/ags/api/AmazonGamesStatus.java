// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// reasons passed to onServiceNotReady.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    CANNOT_INITIALIZE, INITIALIZING, NOT_AUTHORIZED, NOT_AUTHENTICATED, SERVICE_CONNECTED, UNKNOWN_FAILURE
}
