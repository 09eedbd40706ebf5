// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.ads.internal;

/** The SDK runtime; zzz returns it. */
public final class zzt {
    private static final zzt RUNTIME = new zzt();

    public static zzt zzz() {
        return RUNTIME;
    }
}
