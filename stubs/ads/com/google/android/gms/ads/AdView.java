// Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// only the members this app calls, showing no ads.
// The banner is an empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
