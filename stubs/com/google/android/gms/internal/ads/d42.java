// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

/** A plain value handed on to the ad view. */
public final class d42 {
}
