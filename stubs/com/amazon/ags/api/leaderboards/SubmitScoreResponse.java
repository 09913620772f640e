// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// a successful score submission.
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse {
    public boolean isError() {
        return false;
    }

    public String getError() {
        return null;
    }
}
