// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry here serves:
// only the members this app calls, showing no ads.
package com.facebook.ads;

public interface Ad {
}
