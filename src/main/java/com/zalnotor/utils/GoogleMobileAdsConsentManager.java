package com.zalnotor.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * One per process over the UMP consent SDK: gathers consent before ads are requested and offers
 * the privacy options form where the user's region requires it.
 */
public final class GoogleMobileAdsConsentManager {
    /**
     * Created by the first getInstance and kept for the whole process.
     */
    public static GoogleMobileAdsConsentManager instance;
    public final Context context;
    public final ConsentInformation consentInformation;

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        this.context = context;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        // Only the first caller's context is kept; later calls ignore their own.
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /**
     * True once consent is obtained or not needed; it may already be true from an earlier
     * session before gatherConsent finishes.
     */
    public boolean canRequestAds() {
        // Safe to call before gatherConsent; it reads the consent state stored on the device.
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        // Before any consent info update the status is not REQUIRED, so this is false until
        // gatherConsent has run.
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Updates the consent information, then shows the consent form if one is required. The
     * listener hears once, with the error of whichever step failed, or null.
     */
    public void gatherConsent(final Activity activity, final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        try {
            // Default parameters, with no debug geography and no test devices set.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            // The update is asynchronous: gatherConsent returns before either callback runs.
            consentInformation.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    // A form appears only when the updated status requires one. Otherwise the
                    // dismissed callback comes back with a null error.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            onConsentGatheringCompleteListener.consentGatheringComplete(formError);
                        }
                    });
                }
            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public void onConsentInfoUpdateFailure(FormError formError) {
                    // A failed update skips the form. The listener still hears once, with the
                    // update's error.
                    onConsentGatheringCompleteListener.consentGatheringComplete(formError);
                }
            });
        } catch (Exception e) {
            // An exception while starting the update is only logged, and the listener is then
            // never called.
            LogUtils.log(context, e);
        }
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        try {
            // Errors from the form itself reach the listener. Only an exception thrown while
            // opening it lands in the catch.
            UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
        } catch (Exception e) {
            LogUtils.log(context, e);
        }
    }
}
