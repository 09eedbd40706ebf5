/*
 * Handles a message map only when the flag read from zzba.zzc() for ss.d9 is true. It needs
 * non-empty action, adUnitId and redirectUrl values before acting.
 */
package com.google.android.gms.internal.ads;

import android.text.TextUtils;

import com.google.android.gms.ads.internal.client.zzba;

import java.util.Map;

public final class o00 implements c00 {
    private final cw1 a;

    public o00(cw1 handler) {
        this.a = handler;
    }

    @Override
    public final void a(Object obj, Map map) {
        if (((Boolean) zzba.zzc().b(ss.d9)).booleanValue()) {
            String action = (String) map.get("action");
            String adUnitId = (String) map.get("adUnitId");
            String redirectUrl = (String) map.get("redirectUrl");
            if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(redirectUrl)) {
                String format = (String) map.get("format");
                // A "load" action also needs a non-empty format and goes to b3, and "show" goes to
                // c3. Any other action, or a missing field, is ignored.
                if (action.equals("load") && !TextUtils.isEmpty(format)) {
                    this.a.b3(adUnitId, format, redirectUrl);
                } else if (action.equals("show")) {
                    this.a.c3(adUnitId, redirectUrl);
                }
            }
        }
    }
}
