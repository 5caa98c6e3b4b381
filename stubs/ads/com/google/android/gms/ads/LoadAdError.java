// Stand-in for the Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// only the members this app calls, showing no ads.
package com.google.android.gms.ads;

public final class LoadAdError {
}
