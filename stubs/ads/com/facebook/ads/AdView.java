// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves:
// only the members this app calls, showing no ads.
// The banner is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
