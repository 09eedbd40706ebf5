// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

/** A future for an ad web view. */
public final class ej0 extends futures.PendingResult {
    public static ej0 e(co0 view) {
        return new ej0();
    }
}
