// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry
// here serves: ads load and show nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
