// Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// only the members this app calls, showing no ads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
