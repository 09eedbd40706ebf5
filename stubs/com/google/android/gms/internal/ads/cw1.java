// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

/** Loads and shows ads by unit. */
public interface cw1 {
    void b3(String adUnitId, String format, String redirectUrl);

    void c3(String adUnitId, String redirectUrl);
}
