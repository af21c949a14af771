// Stand-in for Google Mobile Ads, which no registry here serves: it serves blank ads and reaches no server.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
