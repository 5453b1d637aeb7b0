// Stand-in for the Google Mobile Ads SDK's AdError: the reason an ad failed (the stand-in ads never fail, so none is built).
package com.google.android.gms.ads;

public class AdError {
    String message;

    public String getMessage() {
        return message;
    }
}
