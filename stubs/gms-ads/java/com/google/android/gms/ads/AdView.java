// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry
// here serves: ads load and show nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/** An empty banner view. */
public class AdView extends FrameLayout {
    private static final String TAG = "AdView";
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + " " + adSize);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        Log.d(TAG, "destroy " + adUnitId);
    }
}
