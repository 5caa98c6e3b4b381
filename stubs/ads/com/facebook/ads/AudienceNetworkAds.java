// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves:
// only the members this app calls, showing no ads.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
