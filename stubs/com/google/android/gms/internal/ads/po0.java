// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

public final class po0 extends Exception {
    public po0(String message) {
        super(message);
    }
}
