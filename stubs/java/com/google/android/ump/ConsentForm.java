// Stand-in for the User Messaging Platform's ConsentForm: only its dismissal listener, as the stand-in has no form to show.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
