// Stand-in for the Google Mobile Ads SDK's NativeAd: a placeholder ad with only a headline, which TemplateView shows as a block.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
