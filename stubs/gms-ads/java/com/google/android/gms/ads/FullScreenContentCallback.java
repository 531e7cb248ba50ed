// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry
// here serves: ads load and show nothing.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
