/*
 * Loads, caches and shows banner, native, interstitial, rewarded and rewarded interstitial ads for
 * one Activity through the Mobile Ads SDK. The constructor must run first: it stores the activity
 * and preferences and starts SDK initialization. loadAds is the entry point. It skips regular ads
 * while the ad-free deadline stored in SharedPreferences lies in the future, loads every native
 * unit in parallel with a banner fallback chain, and, in DictionaryActivity, chooses between
 * interstitials and rewarded ads by how many app starts have passed since the last interstitial.
 * Load callbacks fill shared public fields (held ads, has-loaded flags, in-flight guards) that the
 * show methods read later. Rewarded flows push the ad-free deadline forward through
 * Utils.removeAdsFor, which isAdFreeNow checks on the next loadAds.
 */
package com.zalnotor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdManager {
    /**
     * Loads the interstitial for unit position index in Constants.INTERSTITIAL_AD_UNIT_IDS and
     * reports back with that same index, so a caller running several units in parallel can tell
     * which one finished. If the index is out of range, the array access throws before any request
     * is made, the exception goes to Utils.show, and the listener is never called.
     */
    public static void loadInterstitialAd(Activity activity, int index, InterstitialAdLoadListener interstitialAdLoadListener) {
        try {
            InterstitialAd.load(activity, Constants.INTERSTITIAL_AD_UNIT_IDS[index], new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Only the index is passed on; the LoadAdError details are dropped here.
                    interstitialAdLoadListener.onAdLoadFailed(index);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    interstitialAdLoadListener.onAdLoaded(index, interstitialAd);
                }
            });
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Native counterpart of the static interstitial loader. It builds one AdLoader for the unit at
     * index and issues a single request. Success and failure both report the index so results
     * arriving in any order can be matched to their unit.
     */
    public static void loadNativeAd(Activity activity, int index, NativeAdLoadListener adLoadListener) {
        try {
            String ad_unit_id = Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS[index];
            AdLoader adLoader = new AdLoader.Builder(activity, ad_unit_id).forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        public void onNativeAdLoaded(NativeAd ad) {
                            adLoadListener.onAdLoaded(index, ad);
                        }
                    }).withAdListener(new AdListener() {
                public void onAdFailedToLoad(LoadAdError adError) {
                    adLoadListener.onAdLoadFailed(index);
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Pairs a native ad with the unit index it came from, so that a list filled in
     * callback-arrival order can be sorted back into unit order. A failed unit is stored with a
     * null ad so that it still counts toward completion. This is an inner, non-static class, so
     * only an AdManager instance can create it.
     */
    public class NativeAdHolder implements Comparable<NativeAdHolder> {
        public NativeAd nativeAd;
        public int index;
        public NativeAdHolder(NativeAd nativeAd, int index) {
            this.nativeAd = nativeAd;
            this.index = index;
        }

        /**
         * Sorts ascending by unit index. Indices are array positions taken from a loop starting at
         * zero, so the subtraction cannot overflow.
         */
        public int compareTo(NativeAdHolder nah) {
            return (this.index - nah.index);
        }
    }

    public interface NativeAdLoadListener {
        void onAdLoaded(int index, NativeAd ad);

        void onAdLoadFailed(int index);
    }

    public interface InterstitialAdLoadListener {
        void onAdLoaded(int index, InterstitialAd ad);

        void onAdLoadFailed(int index);
    }

    /**
     * onAdLoaded fires at most once per AdManager, for whichever banner, native or interstitial ad
     * arrives first, because every caller sets isAdLoadNotified before calling it. The rewarded
     * callbacks have no such guard and fire on each load result.
     */
    public interface OnAdLoadListener {
        void onAdLoaded();

        void onRewardedVideoAdLoaded();

        void onRewardedVideoAdFailed();

        void onRewardedInterstialAdLoaded();

        void onRewardedInterstialAdFailed();

    }

    /**
     * success tells whether at least one ad of the requested kind was loaded.
     */
    public interface OnDoneListener {
        void onDone(boolean success);
    }

    /**
     * Holds the banner view created by the latest loadBannerAd call; each retry on the next unit
     * replaces it.
     */
    public AdView admobAdView;
    /**
     * Holds the interstitial with the lowest unit index loaded in the current batch;
     * showInterstitalAd shows it.
     */
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    /**
     * Filled by loadRewardedInterstitialAd and shown through the offer dialog; it is set back to
     * null once shown, declined or failed, so that a new one can be loaded.
     */
    public RewardedInterstitialAd rewardedInterstitialAd1;
    /**
     * Filled by the no-argument loadRewardedVideoAd and preferred by showRewardedVideoAd over
     * rewardedAd.
     */
    public RewardedInterstitialAd rewardedInterstitialAd2;
    public boolean isDictionaryActivity;
    /**
     * Once true, it stays true for the life of this instance, so oalListener.onAdLoaded cannot
     * fire twice.
     */
    public boolean isAdLoadNotified;
    /**
     * The three loading flags below block a second request for the same slot while one is still in
     * flight; each load callback clears its own flag.
     */
    public boolean isLoadingRewardedInterstitialAds1;
    public boolean isLoadingRewardedInterstitialAds2;
    public boolean isLoadingRewardedVideoAds;
    public boolean hasLoadedInterstitialAd;
    public boolean hasLoadedNativeAd;
    public boolean hasLoadedBannerAd;
    public OnAdLoadListener oalListener;
    public Activity activity;
    public SharedPreferences sharedPreferences;
    /**
     * Set when native rotation starts and never cleared in this class, so the rotation is started
     * at most once per instance.
     */
    public boolean isNativeAdThreadRunning;
    /**
     * Compared with the stored KEY_LAST_INTERSTITIAL_SHOWN value to count starts since the last
     * interstitial, and checked against 2 to choose the rewarded loading path.
     */
    public int appStartCount;
    /**
     * Counts success and failure callbacks in the current interstitial batch; the batch is
     * complete when it reaches the number of units requested.
     */
    public int interstitialAdLoadCount;
    /**
     * Unit index of the held interstitial. Each batch starts it at the unit count, so any loaded
     * index beats it.
     */
    public int preLoadedInterstitialInd;
    /**
     * Receives one holder per native unit that has reported, loaded or failed; its size reaching
     * the unit count means the batch is finished.
     */
    public final List<NativeAdHolder> nativeAdHolders = new ArrayList<>();
    /**
     * Position within getNativeAds() of the native ad currently on screen.
     */
    public int currentNAIndex;
    /**
     * Set when the user asks for a rewarded ad and none is ready. The next successful rewarded
     * load then shows itself instead of notifying oalListener, and an exhausted chain shows a
     * toast.
     */
    public boolean isRVAdsManualMode;

    /**
     * Stores the collaborators and resets all flags. MobileAds.initialize gets an empty completion
     * listener, so later load calls do not wait for initialization to finish.
     */
    public AdManager(Activity activity, OnAdLoadListener oalListener, SharedPreferences sharedPreferences, int appStartCount) {
        try {
            this.activity = activity;
            this.oalListener = oalListener;
            this.sharedPreferences = sharedPreferences;
            // Only DictionaryActivity gets interstitial and rewarded loading in loadAds; other
            // activities get native or banner ads only.
            this.isDictionaryActivity = this.activity instanceof DictionaryActivity;
            this.isAdLoadNotified = false;
            this.isNativeAdThreadRunning = false;
            this.appStartCount = appStartCount;
            this.hasLoadedInterstitialAd = false;
            this.hasLoadedNativeAd = false;
            this.hasLoadedBannerAd = false;
            this.isLoadingRewardedInterstitialAds1 = false;
            this.isLoadingRewardedInterstitialAds2 = false;
            this.isLoadingRewardedVideoAds = false;
            this.isRVAdsManualMode = false;
            this.currentNAIndex = 0;
            try {
                MobileAds.initialize(this.activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
            }
            catch (Exception e) {
                Utils.show(e);
            }
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * An Android view can have only one parent, so the ad view is first detached from any previous
     * container. Without this, showing the same banner again in another layout would throw on
     * addView. On any failure the container is emptied and hidden.
     */
    public final void addAdView(LinearLayout layoutAd, View adView){
        try {
            ViewParent parent = adView.getParent();
            if(parent != null){
                ((ViewGroup)parent).removeView(adView);
            }
            // Clearing first keeps exactly one ad in the container.
            layoutAd.removeAllViews();
            layoutAd.addView(adView);
            layoutAd.setVisibility(View.VISIBLE);
        }
        catch(Exception e){
            Utils.show(e);
            try {
                layoutAd.removeAllViews();
                layoutAd.setVisibility(View.GONE);
            }
            catch (Exception ee) {
            }
        }
    }

    /**
     * Releases every native ad held in the holders; failed units have a null ad and are skipped.
     */
    public void destroy(){
        try{
            for(NativeAdHolder nah : nativeAdHolders){
                if (nah.nativeAd != null) {
                    nah.nativeAd.destroy();
                }
            }
        }
        catch(Exception e){
            Utils.show(e);
        }
    }

    /**
     * Computes the available width in dp as pixel width divided by density, for example 1080 px at
     * density 2.75 gives 392 dp after truncation, and asks the SDK for an anchored adaptive banner
     * size at that width. It returns null if any step throws.
     */
    public final AdSize getAdSize() {
        AdSize adSize = null;
        try {
            // This step determines the width of your layout after it has been inflated.
            // This is helpful when your layout takes up the full width of the device
            // but you don't know the exact dp.
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        }
        catch (Exception e) {
            Utils.show(e);
        }
        return adSize;
    }

    /**
     * KEY_AD_FREE_TIME holds an epoch-millisecond deadline. A missing key defaults to 0, which is
     * never in the future, so a fresh install shows ads. If reading the preference throws, the
     * method also reports false.
     */
    public boolean isAdFreeNow(){
        try{
            return (System.currentTimeMillis() < sharedPreferences.getLong("KEY_AD_FREE_TIME", 0));
        }
        catch (Exception e) {
            Utils.show(e);
        }
        return false;
    }

    public boolean isBannerAdLoaded(){
        // Either a native ad or a banner counts as filling the banner slot.
        return (hasLoadedNativeAd || hasLoadedBannerAd);
    }

    public void loadAds(){
        try {
            // During an ad-free window no native, banner or interstitial ads are requested, but
            // DictionaryActivity still loads rewarded ads so the user can extend the window.
            if (isAdFreeNow()) {
                if (isDictionaryActivity) {
                    loadRewardedVideoCheckingCondition();
                }
                return;
            }
            // The banner chain starts only when the native batch finishes without a single loaded
            // ad.
            loadNativeAds(new OnDoneListener() {
                @Override
                public void onDone(boolean success) {
                    if (!success){
                        loadBannerAd(0);
                    }
                }
            });
            if (!isDictionaryActivity) {
                return;
            }
            // Counts app starts since the last interstitial was shown. If none has ever been
            // shown, the stored value defaults to 0 and the count equals appStartCount. Example:
            // appStartCount 9 with the last interstitial at start 3 gives 6, which is over 2 so
            // interstitials load; the flags for over 4 and over 5 are true and the one for over 7
            // is false, so three units are requested.
            int adLoadingOption = appStartCount - sharedPreferences.getInt("KEY_LAST_INTERSTITIAL_SHOWN", 0);
            if (adLoadingOption > 2) {
                loadInterstitialAd(adLoadingOption > 4, adLoadingOption > 5, adLoadingOption > 7, adLoadingOption > 12, new OnDoneListener() {
                    @Override
                    public void onDone(boolean success) {
                        if(!success){
                            // Rewarded loading follows only when an interstitial batch reports
                            // that nothing loaded.
                            loadRewardedVideoCheckingCondition();
                        }
                    }
                });
                return;
            }
            // Two or fewer starts since the last interstitial means only rewarded ads are loaded.
            loadRewardedVideoCheckingCondition();
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Tries banner units in array order. Each failure moves on to the next index, and the chain
     * stops at the end of the array or when the activity is finishing. Every attempt creates a new
     * AdView.
     */
    public final void loadBannerAd(final int index){
        try {
            if (index >= Constants.BANNER_AD_UNIT_IDS.length) {
                return;
            }
            Utils.show("BANNER_ID:" + Constants.BANNER_AD_UNIT_IDS[index]);
            admobAdView = new AdView(activity);
            admobAdView.setAdUnitId(Constants.BANNER_AD_UNIT_IDS[index]);
            admobAdView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    try {
                        Utils.show(index + ":FAILED_BANNER");
                        if (activity.isFinishing() || (index + 1) >= Constants.BANNER_AD_UNIT_IDS.length) {
                            return;
                        }
                        loadBannerAd(index + 1);
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    // This shares the one-time notification with native and interstitial loads, so
                    // whichever kind arrives first triggers oalListener.onAdLoaded.
                    hasLoadedBannerAd = true;
                    if (oalListener != null && !isAdLoadNotified) {
                        isAdLoadNotified = true;
                        oalListener.onAdLoaded();
                    }
                    Utils.show(index + ":LOADED_BANNER");
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            // getAdSize returns null if its own computation threw, and that null is passed
            // straight to setAdSize.
            admobAdView.setAdSize(getAdSize());
            admobAdView.loadAd(adRequest);
        }
        catch(Exception e){
            Utils.show(e);
        }
    }

    /**
     * Picks how many interstitial units to load from the most demanding true flag: four-more gives
     * 5, three-more 4, two-more 3, one-more 2, otherwise 1. The count is capped at the number of
     * configured units. The first count units load in parallel, and the one with the lowest index
     * is kept.
     */
    public final void loadInterstitialAd(boolean loadOneMore, boolean loadTwoMore, boolean loadThreeMore, boolean loadFourMore, OnDoneListener odl){
        try {
            int takeCount;
            if (loadFourMore) {
                takeCount = Math.min(Constants.INTERSTITIAL_AD_UNIT_IDS.length, 5);
            } else if (loadThreeMore) {
                takeCount = Math.min(Constants.INTERSTITIAL_AD_UNIT_IDS.length, 4);
            } else if (loadTwoMore) {
                takeCount = Math.min(Constants.INTERSTITIAL_AD_UNIT_IDS.length, 3);
            } else if (loadOneMore) {
                takeCount = Math.min(Constants.INTERSTITIAL_AD_UNIT_IDS.length, 2);
            } else {
                takeCount = Math.min(Constants.INTERSTITIAL_AD_UNIT_IDS.length, 1);
            }

            final int count = takeCount;
            InterstitialAdLoadListener interstitialAdLoadListener = new InterstitialAdLoadListener() {
                public void onAdLoaded(int index, InterstitialAd ad) {
                    try {
                        interstitialAdLoadCount++;
                        // A new ad replaces the held one only if its unit index is lower or
                        // nothing is held. Example with count 3: unit 2 arrives first and is held
                        // with index 2; unit 0 then replaces it; unit 1, arriving later, is
                        // ignored.
                        if (ad != null && (index < preLoadedInterstitialInd || interstitialAd == null)) {
                            interstitialAd = ad;
                            preLoadedInterstitialInd = index;
                            hasLoadedInterstitialAd = true;
                            if (oalListener != null && !isAdLoadNotified) {
                                isAdLoadNotified = true;
                                oalListener.onAdLoaded();
                            }
                            // Each improvement reports success right away, and the batch-complete
                            // check below can report again, so odl may hear true more than once
                            // per batch.
                            odl.onDone(hasLoadedInterstitialAd);
                        }
                        // Once every requested unit has answered, the final result for the batch
                        // is reported.
                        if (interstitialAdLoadCount == count) {
                            odl.onDone(hasLoadedInterstitialAd);
                        }
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }

                public void onAdLoadFailed(int index) {
                    try {
                        interstitialAdLoadCount++;
                        if (interstitialAdLoadCount == count) {
                            odl.onDone(hasLoadedInterstitialAd);
                        }
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }
            };

            // Resets the batch state before any request fires. Setting preLoadedInterstitialInd to
            // count ensures that any index from 0 to count-1 qualifies as better.
            hasLoadedInterstitialAd = false;
            preLoadedInterstitialInd = count;
            interstitialAdLoadCount = 0;
            for (int i = 0; i < count; i++) {
                AdManager.loadInterstitialAd(activity, i, interstitialAdLoadListener);
            }
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Requests every native unit in parallel. Each result, including failures as null holders, is
     * appended to nativeAdHolders, so the batch is complete when the list size equals the number
     * of units.
     */
    public final void loadNativeAds(OnDoneListener odl){
        try {
            NativeAdLoadListener nativeAdLoadListener = new NativeAdLoadListener() {
                public void onAdLoaded(int index, NativeAd nativeAd) {
                    try {
                        nativeAdHolders.add(new NativeAdHolder(nativeAd, index));
                        hasLoadedNativeAd = true;
                        // getNativeAd only returns an ad once all lower-index units have reported,
                        // so the one-time notification waits for the preferred unit. Example with
                        // units 0, 1 and 2: unit 1 loads first, so the sorted list holds index 1
                        // at position 0 and nothing matches. Unit 0 then fails, giving index 0 at
                        // position 0 and index 1 at position 1, and the notification fires.
                        NativeAd na = getNativeAd();
                        if (oalListener != null && !isAdLoadNotified && na != null) {
                            isAdLoadNotified = true;
                            oalListener.onAdLoaded();
                        }
                        // The batch result goes to odl only after every unit has reported, and it
                        // tells whether any of them loaded.
                        if(nativeAdHolders.size() == Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length){
                            odl.onDone(hasLoadedNativeAd);
                        }
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }

                public void onAdLoadFailed(int index) {
                    try{
                        // A failure still adds a holder, otherwise the size check would never
                        // reach the unit count.
                        nativeAdHolders.add(new NativeAdHolder(null, index));
                        NativeAd na = getNativeAd();
                        if (oalListener != null && !isAdLoadNotified && na != null) {
                            isAdLoadNotified = true;
                            oalListener.onAdLoaded();
                        }
                        if(nativeAdHolders.size() == Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length){
                            odl.onDone(hasLoadedNativeAd);
                        }
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }
            };

            hasLoadedNativeAd = false;
            // Clearing the list before the new requests keeps old results from counting toward the
            // new batch's completion.
            nativeAdHolders.clear();
            for (int i = 0; i < Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length; i++) {
                AdManager.loadNativeAd(activity, i, nativeAdLoadListener);
            }
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Loads into rewardedInterstitialAd1 unless one is already held or a request is in flight.
     * When the guard skips the request, odl is not called, so a chained step in
     * loadRewardedVideoCheckingCondition does not run.
     */
    public void loadRewardedInterstitialAd(OnDoneListener odl){
        try {
            if (rewardedInterstitialAd1 == null && !isLoadingRewardedInterstitialAds1) {
                isLoadingRewardedInterstitialAds1 = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedInterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", adRequest, new RewardedInterstitialAdLoadCallback() {
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        try {
                            Utils.show("onAdLoaded rewardedInterstitialAd" );
                            rewardedInterstitialAd1 = ad;
                            isLoadingRewardedInterstitialAds1 = false;
                            oalListener.onRewardedInterstialAdLoaded();
                            odl.onDone(true);
                            // A successful load shows the offer dialog immediately, after the
                            // listener and odl have been told.
                            showRewardedInterstitialOption();
                        }
                        catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        try {
                            Utils.show("loadAdError" + loadAdError.getMessage());
                            rewardedInterstitialAd1 = null;
                            isLoadingRewardedInterstitialAds1 = false;
                            oalListener.onRewardedInterstialAdFailed();
                            odl.onDone(false);
                        }
                        catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Loads a rewarded interstitial into rewardedInterstitialAd2, guarded against a held ad or a
     * request in flight. If this load fails, the rewarded video chain takes over.
     */
    public final void loadRewardedVideoAd(){
        try {
            if (rewardedInterstitialAd2 == null && !isLoadingRewardedInterstitialAds2) {
                isLoadingRewardedInterstitialAds2 = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedInterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000", adRequest, new RewardedInterstitialAdLoadCallback() {
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        try {
                            Utils.show("onAdLoaded rewardedInterstitialAd");
                            rewardedInterstitialAd2 = ad;
                            isLoadingRewardedInterstitialAds2 = false;
                            // In manual mode the user has already asked for an ad, so it is shown
                            // at once rather than announced.
                            if (isRVAdsManualMode) {
                                isRVAdsManualMode = false;
                                showRewardedInterstialAd2();
                            }
                            else {
                                oalListener.onRewardedVideoAdLoaded();
                            }
                        }
                        catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        try {
                            Utils.show("loadAdError" + loadAdError.getMessage());
                            rewardedInterstitialAd2 = null;
                            isLoadingRewardedInterstitialAds2 = false;
                            // After a failure, the rewarded video units are tried from the first
                            // one.
                            loadRewardedVideoAd(0);
                        }
                        catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Walks REWARDED_VIDEO_AD_UNIT_IDS from index onward until one loads. The guard stops it while
     * an ad is held, a request is in flight, or the index is past the end.
     */
    public final void loadRewardedVideoAd(final int index){
        try {
            if (rewardedAd == null && !isLoadingRewardedVideoAds && index < Constants.REWARDED_VIDEO_AD_UNIT_IDS.length) {
                isLoadingRewardedVideoAds = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(activity, Constants.REWARDED_VIDEO_AD_UNIT_IDS[index], adRequest, new RewardedAdLoadCallback() {
                    public void onAdLoaded(RewardedAd ad) {
                        try {
                            Utils.show("onAdLoaded rewardedAd");
                            rewardedAd = ad;
                            isLoadingRewardedVideoAds = false;
                            if (isRVAdsManualMode) {
                                isRVAdsManualMode = false;
                                showRewardedVideo();
                            }
                            else {
                                oalListener.onRewardedVideoAdLoaded();
                            }
                        }
                        catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        try {
                            rewardedAd = null;
                            isLoadingRewardedVideoAds = false;
                            if ((index + 1) < Constants.REWARDED_VIDEO_AD_UNIT_IDS.length) {
                                loadRewardedVideoAd(index + 1);
                            }
                            else {
                                // Every unit failed. A user who asked manually is told that no ad
                                // was found, and manual mode ends.
                                if (isRVAdsManualMode) {
                                    isRVAdsManualMode = false;
                                    Utils.showToast(activity, activity.getString(R.string.no_suitable_rewared_ad_found), Toast.LENGTH_LONG);
                                }
                                oalListener.onRewardedVideoAdFailed();
                            }
                        }
                        catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            }
        }
        catch(Exception e){
            Utils.show(e);
        }
    }

    /**
     * For the first two app starts only rewardedInterstitialAd2 and the rewarded video chain load.
     * Later starts first load rewardedInterstitialAd1, which opens the offer dialog if it
     * succeeds, and then, whatever the result, start the same rewarded loading.
     */
    public final void loadRewardedVideoCheckingCondition(){
        if(appStartCount <= 2){
            loadRewardedVideoAd();
        }
        else {
            loadRewardedInterstitialAd(new OnDoneListener() {
                @Override
                public void onDone(boolean success) {
                    loadRewardedVideoAd();
                }
            });
        }
    }

    /**
     * Prefers native over banner. If neither has loaded, the layout is left untouched.
     */
    public void showAds(LinearLayout layoutAd) {
        try {
            if (hasLoadedNativeAd) {
                showNativeAd(layoutAd);
            }
            else {
                if (hasLoadedBannerAd) {
                    addAdView(layoutAd, admobAdView);
                }
            }
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Does nothing for purchased users or when no interstitial is held.
     */
    public void showInterstitalAd(){
        try {
            if (Utils.isPurchased(sharedPreferences)) {
                return;
            }
            if (hasLoadedInterstitialAd && interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Utils.show("The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Utils.show("The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        try {
                            hasLoadedInterstitialAd = false;
                            // Recording the current app start makes loadAds skip interstitials for
                            // the next two starts. commit writes synchronously on the calling
                            // thread.
                            sharedPreferences.edit().putInt("KEY_LAST_INTERSTITIAL_SHOWN", appStartCount).commit();
                            Utils.removeAdsFor(sharedPreferences, 0L);
                        }
                        catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
                interstitialAd.show(activity);
            }
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Shows the first loaded native ad and schedules a rotation every 50 seconds. The
     * isNativeAdThreadRunning guard means repeat calls do not stack extra runnables. The method
     * expects at least one loaded native ad, which showAds checks through hasLoadedNativeAd.
     */
    public final void showNativeAd(final LinearLayout layoutAd) {
        try {
            if (isNativeAdThreadRunning) {
                return;
            }
            isNativeAdThreadRunning = true;
            currentNAIndex = 0;
            List<NativeAd> nats = getNativeAds();
            showNativeAd(layoutAd, nats.get(currentNAIndex));
            // The no-argument Handler binds to the calling thread's looper, so this must run on a
            // thread that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(activity.isFinishing() || activity.isDestroyed()){
                            Utils.show("Returning from updater");
                            return;
                        }
                        List<NativeAd> nativeAds = getNativeAds();
                        if(nativeAds.size() > 1){
                            // The loop cycles through every loaded native ad every 50 seconds. It
                            // stops rescheduling once the activity is finishing or destroyed.
                            currentNAIndex = (currentNAIndex + 1) % nativeAds.size();
                            showNativeAd(layoutAd, nativeAds.get(currentNAIndex));
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                    // Rescheduling sits outside the try, so one failed update does not stop the
                    // rotation.
                    handler.postDelayed(this, (50000));
                }
            }, (50000));
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Renders the given ad into the TemplateView with id my_template, which must sit inside
     * layoutAd, using the theme's background color so the template blends with the screen.
     */
    public final void showNativeAd(final LinearLayout layoutAd, NativeAd nativeAd) {
        try {
            Utils.show(currentNAIndex + " : " + nativeAd.getHeadline());
            int bgColor = activity.getResources().getColor(ThemeUtils.getBackgroundRes(activity, sharedPreferences));
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(bgColor).build();
            TemplateView template = layoutAd.findViewById(R.id.my_template);
            template.setStyles(styles);
            template.setNativeAd(nativeAd);
            layoutAd.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Sorts the holders back into unit order and returns the first loaded ad whose list position
     * equals its index. Positions match indices only up to the first unit that has not reported
     * yet. It returns null when no ad qualifies or an exception is caught.
     */
    public final NativeAd getNativeAd() {
        NativeAd nativeAd = null;
        try {
            Collections.sort(nativeAdHolders);
            for (int j = 0; j < nativeAdHolders.size(); j++) {
                NativeAdHolder nativeAdHolder = nativeAdHolders.get(j);
                Utils.show("POS: " + j + "; TYPE=NAT INDEX: " + nativeAdHolder.index + "; IS NULL: " + (nativeAdHolder.nativeAd == null));
            }
            // take the first loaded ad whose holder sits at its own index position
            for (int i = 0; i < nativeAdHolders.size(); i++) {
                NativeAdHolder nativeAdHolder = nativeAdHolders.get(i);
                // Example: holders with indices 0 (failed) and 2 sit at positions 0 and 1; unit 2
                // does not match position 1, so null is returned until unit 1 reports.
                if (nativeAdHolder.index == i && nativeAdHolder.nativeAd != null) {
                    nativeAd = nativeAdHolder.nativeAd;
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return nativeAd;
    }

    /**
     * Returns every loaded native ad in unit order, skipping failed units; this is the list the
     * rotation cycles through.
     */
    public final List<NativeAd> getNativeAds() {
        List<NativeAd> nativeAds = new ArrayList<>();
        try {
            Collections.sort(nativeAdHolders);
            for (int i = 0; i < nativeAdHolders.size(); i++) {
                NativeAdHolder nativeAdHolder = nativeAdHolders.get(i);
                if (nativeAdHolder.nativeAd != null) {
                    nativeAds.add(nativeAdHolder.nativeAd);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return nativeAds;
    }

    /**
     * Shows rewardedInterstitialAd1 if one is held. The field is cleared on dismissal or show
     * failure so that loadRewardedInterstitialAd can fill it again.
     */
    public final void showRewardedInterstialAd() {
        try {
            if (rewardedInterstitialAd1 == null) {
                Utils.show("The rewarded interstitial ad wasn't ready yet.");
                return;
            }
            rewardedInterstitialAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Utils.show("onAdShowedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    try {
                        Utils.show("onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        rewardedInterstitialAd1 = null;
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    try {
                        rewardedInterstitialAd1 = null;
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            rewardedInterstitialAd1.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    try {
                        // The reward drops the held interstitial and extends the ad-free time by
                        // 1000L*60*60*2 = 7,200,000 ms, which is two hours. The L suffix keeps the
                        // arithmetic in long.
                        hasLoadedInterstitialAd = false;
                        interstitialAd = null;
                        Utils.removeAdsFor(sharedPreferences, 1000L * 60 * 60 * 2);
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows rewardedInterstitialAd2. Unlike the first slot, dismissal reloads the slot right away
     * so a later request finds an ad ready, and the reward does not drop the held interstitial.
     */
    public final void showRewardedInterstialAd2() {
        try {
            if (rewardedInterstitialAd2 == null) {
                Utils.show("The rewarded interstitial ad wasn't ready yet.");
                return;
            }
            rewardedInterstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Utils.show("onAdShowedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    try {
                        Utils.show("onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        rewardedInterstitialAd2 = null;
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    try {
                        rewardedInterstitialAd2 = null;
                        loadRewardedVideoAd();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            rewardedInterstitialAd2.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    try {
                        Utils.removeAdsFor(sharedPreferences, 1000L * 60 * 60 * 2);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a themed dialog offering rewardedInterstitialAd1 in exchange for two ad-free hours.
     * On the very first offer the user must tap to start. On later offers a 5-second countdown
     * shows the ad automatically unless the user declines first.
     */
    public final void showRewardedInterstitialOption() {
        try {
            final View adMsgView = Utils.getView(activity, R.layout.layout_rewarded_ad_message);
            boolean isLightTheme = ThemeUtils.isLightTheme(activity, sharedPreferences);

            View layoutMain = adMsgView.findViewById(R.id.layout_main);
            layoutMain.setBackgroundColor(
                    Utils.getCColor(
                            activity,
                            isLightTheme ?
                                    R.color.alert_background_light :
                                    R.color.alert_background_dark
                    )
            );
            int textColor = Utils.getCColor(
                    activity,
                    isLightTheme ?
                            R.color.edit_text_color_light_bg :
                            R.color.edit_text_color_dark_bg
            );

            final Dialog dialogAdMsg = Utils.getTransparentDialog(activity, adMsgView);
            final Button buttonPositive = adMsgView.findViewById(R.id.button_positive);
            Button buttonNegative = adMsgView.findViewById(R.id.button_negative);

            TextView tvMessage = adMsgView.findViewById(R.id.tv_message_1);
            tvMessage.setTextColor(textColor);

            final String countDowngMsgFormat = activity.getString(R.string.video_starting_in);
            // The flag is written before the dialog appears, so only the first offer ever waits
            // for a tap.
            final boolean isFirstAd = !sharedPreferences.getBoolean("KEY_REWARDED_AD_MESSAGE_SHOWN", false);
            if(isFirstAd) sharedPreferences.edit().putBoolean("KEY_REWARDED_AD_MESSAGE_SHOWN", true).commit();

            buttonPositive.setText(isFirstAd ? activity.getString(R.string.start_video) :  String.format(Locale.ENGLISH, countDowngMsgFormat, Long.toString(5)));

            long adFreeTime = sharedPreferences.getLong("KEY_AD_FREE_TIME", 0L);
            long now = System.currentTimeMillis();
            String timeForMsg2 = Long.toString(120);
            // This only previews the deadline for the message. If the ad-free time has already
            // passed it shows now plus two hours; otherwise it adds two hours to the existing
            // deadline and the text reads "120 more". Example: 30 minutes still left gives a
            // deadline 2 h 30 min from now. 1000*60*60*2 is 7,200,000, which fits in an int.
            if (adFreeTime < now) {
                adFreeTime = now + 1000 * 60 * 60 * 2;
            }
            else {
                adFreeTime = adFreeTime + 1000 * 60 * 60 * 2;
                timeForMsg2 += " more";
            }
            // hh together with a gives 12-hour time. No locale is passed, so the device default
            // locale is used.
            String readableString2 = new SimpleDateFormat("dd.MM.yyyy hh:mm a").format(new Date(adFreeTime));
            String msg2 = String.format(activity.getString(R.string.ad_removed_details), timeForMsg2, readableString2);
            // The two-argument fromHtml needs API 24 (N); older devices use the deprecated
            // single-argument form.
            tvMessage.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(msg2, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(msg2));

            View viewImage = adMsgView.findViewById(R.id.view_image);
            viewImage.setVisibility(View.VISIBLE);
            viewImage.setBackground(ImageUtils.getCirBgDrawableColor(activity, R.drawable.ic_toolbar_rewarded_ads, Color.BLACK, 0xFFDDDDDD));

            // Runs for 5000 ms with 1000 ms ticks; millisUntilFinished/1000 gives the whole
            // seconds remaining shown on the button.
            final CountDownTimer countDownTimer = new CountDownTimer(1000 * 5, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        if(isFirstAd){
                            return;
                        }
                        buttonPositive.setText(String.format(Locale.ENGLISH, countDowngMsgFormat, Long.toString(millisUntilFinished / 1000)));
                    }
                    catch(Exception e){
                        Utils.show(e);
                    }
                }
                @Override
                public void onFinish() {
                    try {
                        if(isFirstAd){
                            return;
                        }
                        dialogAdMsg.dismiss();
                        showRewardedInterstialAd();
                    }
                    catch(Exception e){
                        Utils.show(e);
                    }
                }
            }.start();

            buttonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        dialogAdMsg.dismiss();
                        countDownTimer.cancel();
                        // Declining discards the ad so a later loadRewardedInterstitialAd can
                        // request a fresh one.
                        rewardedInterstitialAd1 = null;
                    }
                    catch(Exception e){
                        Utils.show(e);
                    }
                }
            });

            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        dialogAdMsg.dismiss();
                        // The timer is cancelled before showing so that onFinish cannot open the
                        // ad a second time.
                        countDownTimer.cancel();
                        showRewardedInterstialAd();
                    }
                    catch(Exception e){
                        Utils.show(e);
                    }
                }
            });

            dialogAdMsg.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Shows rewardedAd if one is held. A show failure clears it and shows a toast. Dismissal
     * clears it and restarts rewarded loading, which tries rewardedInterstitialAd2 first.
     */
    public final void showRewardedVideo(){
        try {
            if (rewardedAd == null) {
                return;
            }
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    try {
                        rewardedAd = null;
                        Utils.showToast(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    try {
                        rewardedAd = null;
                        loadRewardedVideoAd();
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    try {
                        hasLoadedInterstitialAd = false;
                        interstitialAd = null;
                        // One hour is 3,600,000 ms. removeAdsFor returns the new deadline, which
                        // is formatted for the toast.
                        long adFreeUntil = Utils.removeAdsFor(sharedPreferences, 1000L * 60 * 60);
                        Utils.showToast(
                                activity,
                                String.format(
                                        Locale.ENGLISH,
                                        activity.getString(R.string.ad_removed_until),
                                        new SimpleDateFormat("dd.MM.yyyy hh:mm a").format(new Date(adFreeUntil))
                                ),
                                Toast.LENGTH_LONG
                        );
                    }
                    catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Entry point for a user asking for a rewarded ad. It shows rewardedInterstitialAd2 if held,
     * otherwise rewardedAd. If neither is held, it tells the user one is loading and turns on
     * manual mode so the first successful load shows itself.
     */
    public void showRewardedVideoAd(){
        try {
            String show = "";
            if (rewardedInterstitialAd2 != null) {
                showRewardedInterstialAd2();
                show = "SHOWING:rewardedInterstitialAd2";
            }
            else if (rewardedAd != null) {
                showRewardedVideo();
                show = "SHOWING:showRewardedVideo";
            }
            else {
                Utils.showToast(activity, activity.getString(R.string.loading_rewareding_ad), Toast.LENGTH_SHORT);
                isRVAdsManualMode = true;
                loadRewardedVideoAd();
                return;
            }
            Utils.show(show);
        }
        catch (Exception e) {
            Utils.show(e);
        }
    }
}
