// Stand-in for the User Messaging Platform's UserMessagingPlatform: consent counts as obtained, privacy options are not required and there is no form to show, unless a test calls setConsentForTest.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    static boolean consentObtained = true;
    static boolean privacyOptionsRequired = false;

    static final ConsentInformation consentInformation = new ConsentInformation() {
        // Always succeeds and ignores the parameters; the real update can fail and report a
        // FormError to onFailure.
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            post(new Runnable() {
                @Override
                public void run() {
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            });
        }

        @Override
        public boolean canRequestAds() {
            return consentObtained;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    };

    private UserMessagingPlatform() {
    }

    /**
     * For tests only: whether consent is obtained (false: ads can't be requested, and gathering
     * consent ends in a FormError because no form can be shown), and whether privacy options are
     * required (true: showPrivacyOptionsForm "shows" the form, which is dismissed without error).
     */
    public static void setConsentForTest(boolean obtained, boolean privacyRequired) {
        consentObtained = obtained;
        privacyOptionsRequired = privacyRequired;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /** With consent obtained no form is required; otherwise the form the user needs can't be shown here. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final FormError formError = consentObtained ? null : new FormError(FormError.INTERNAL_ERROR, "No consent form can be shown by the stand-in.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(formError);
            }
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, final ConsentForm.OnConsentFormDismissedListener listener) {
        final FormError formError = privacyOptionsRequired ? null : new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(formError);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
