// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// features requested from initialize.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements, Leaderboards
}
