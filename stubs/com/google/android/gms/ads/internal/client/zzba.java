// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.internal.ads.ss;

/** Reads feature flags; each flag has its default value. */
public final class zzba {
    private static final zzba FLAGS = new zzba();

    public static zzba zzc() {
        return FLAGS;
    }

    public Object b(ss flag) {
        return flag.value;
    }
}
