// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loading always succeeds; showing reports shown and then dismissed, with nothing on screen.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    FullScreenContentCallback fullScreenContentCallback;

    InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Never fails, whatever the unit id; the SDK can report onAdFailedToLoad.
                callback.onAdLoaded(new InterstitialAd());
            }
        }, MobileAds.LOAD_TIME_MS);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Shows nothing; the SDK reports dismissal only once the user closes the ad.
     */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdShowedFullScreenContent();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
