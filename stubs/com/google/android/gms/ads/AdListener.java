// Stand-in for Google Mobile Ads, which no registry here serves: it serves blank ads and reaches no server.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
