// Stand-in for a Google Mobile Ads SDK type (not served), with only what l11, o00 and oo0 use.
package com.google.android.gms.internal.ads;

import java.util.Map;

/** A handler of messages with parameters. */
public interface c00 {
    void a(Object obj, Map map);
}
