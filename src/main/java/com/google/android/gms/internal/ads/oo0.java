/*
 * Builds a co0 web view from the stored context, signals, version info, manager and reporter, then
 * loads the stored URL into it and returns a future wrapping the view.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.zza;
import com.google.android.gms.ads.internal.zzt;

public final class oo0 implements ph3 {
    public final Context a;
    public final ih b;
    public final si0 c;
    public final zza d;
    public final d42 e;
    public final String f;

    public oo0(Context context, ih signals, si0 versionInfo, zza manager, d42 reporter, String url) {
        this.a = context;
        this.b = signals;
        this.c = versionInfo;
        this.d = manager;
        this.e = reporter;
        this.f = url;
    }

    @Override
    public final futures.PendingResult zza() throws po0 {
        zzt.zzz();
        Context context = this.a;
        wp0 config = wp0.a();
        ih signals = this.b;
        zza manager = this.d;
        si0 versionInfo = this.c;
        co0 webView = qo0.a(context, config, "", false, false, signals, null, versionInfo, null, null, manager, ao.a(), null, null, this.e);
        ej0 future = ej0.e(webView);
        // The mo0 listener receives the future and is registered on the view before loadUrl, so it
        // is in place when loading starts.
        webView.zzN().y0(new mo0(future));
        webView.loadUrl(this.f);
        return future;
    }
}
