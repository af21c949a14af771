// Stand-in for Google Mobile Ads, which no registry here serves: it serves blank ads and reaches no server.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
