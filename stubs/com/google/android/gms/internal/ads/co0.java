// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** An ad web view that renders nothing: it keeps the address it loads and tells its listener. */
public final class co0 {
    private final Context context;
    private mo0 listener;
    private String url;

    co0(Context context) {
        this.context = context;
    }

    public co0 zzN() {
        return this;
    }

    public void y0(mo0 loadListener) {
        this.listener = loadListener;
    }

    public void loadUrl(String address) {
        this.url = address;
        if (listener != null) listener.a(this);
    }

    public String getUrl() {
        return url;
    }
}
