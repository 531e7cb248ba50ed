// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry
// here serves: ads load and show nothing.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
