// Stand-in for Google Mobile Ads, which no registry here serves: it serves blank ads and reaches no server.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
