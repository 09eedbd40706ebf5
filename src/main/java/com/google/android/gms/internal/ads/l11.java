/*
 * Passes the j field of each event given to Z on to the wrapped wf0 through c.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements yk {
    private final wf0 n;

    public l11(wf0 target) {
        this.n = target;
    }

    @Override
    public final void Z(xk event) {
        this.n.c(event.j);
    }
}
