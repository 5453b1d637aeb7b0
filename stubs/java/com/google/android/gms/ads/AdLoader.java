// Stand-in for the Google Mobile Ads SDK's AdLoader: loading a native ad always succeeds with a placeholder NativeAd; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

    AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener) {
        this.nativeAdLoadedListener = nativeAdLoadedListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                nativeAdLoadedListener.onNativeAdLoaded(new NativeAd("Placeholder ad"));
            }
        }, MobileAds.LOAD_TIME_MS);
    }

    public static class Builder {
        NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

        /**
         * adUnitId is ignored; the real loader requests ads for it.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener) {
            this.nativeAdLoadedListener = nativeAdLoadedListener;
            return this;
        }

        /** The stand-in never fails to load, so the listener has nothing to hear. */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdLoadedListener);
        }
    }
}
