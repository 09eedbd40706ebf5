// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.zza;

/** Creates ad web views. */
public final class qo0 {
    public static co0 a(Context context, wp0 config, String html, boolean a, boolean b, ih signals, Object c,
                        si0 versionInfo, Object d, Object e, zza manager, ao f, Object g, Object h, d42 reporter) {
        return new co0(context);
    }
}
