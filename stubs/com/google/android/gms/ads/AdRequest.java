// Stand-in for Google Mobile Ads' ad request (not served): it carries the consent, personalized
// or not.
package com.google.android.gms.ads;

public final class AdRequest {

    private final boolean nonPersonalized;

    public AdRequest(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
    }

    public boolean isNonPersonalized() {
        return nonPersonalized;
    }
}
