// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request; the stand-in ads fetch nothing.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
