// Stand-in for Amazon GameCircle (com.amazon.ags.api), not the real library:
// receives a request's response.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
    void onComplete(T result);
}
