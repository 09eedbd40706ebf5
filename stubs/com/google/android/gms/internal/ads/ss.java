// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

/** A feature flag with its default value. */
public final class ss {
    public static final ss d9 = new ss(Boolean.TRUE);

    public final Object value;

    private ss(Object defaultValue) {
        this.value = defaultValue;
    }
}
