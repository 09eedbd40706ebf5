// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

/** Completes a future with the view once its page has loaded. */
public final class mo0 {
    private final ej0 future;

    public mo0(ej0 future) {
        this.future = future;
    }

    void a(co0 view) {
        future.set(view);
    }
}
