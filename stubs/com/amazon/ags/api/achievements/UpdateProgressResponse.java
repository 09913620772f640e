// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// a successful achievement update.
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {
    public boolean isError() {
        return false;
    }

    public String getError() {
        return null;
    }
}
