// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

/** An event; j is its value. */
public final class xk {
    public final Object j;

    public xk(Object value) {
        this.j = value;
    }
}
