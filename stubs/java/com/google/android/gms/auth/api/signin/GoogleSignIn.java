// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, a sign-in service not rebuilt here). Protocol: the sign-in intent has the action ACTION_STAND_IN_SIGN_IN and is answered by whoever plays the sign-in screen (a test or a try) with RESULT_OK and a data Intent whose extra "authAccount" (AccountManager.KEY_ACCOUNT_NAME) names the account, e.g. "someone@example.com"; getSignedInAccountFromIntent then succeeds with a real GoogleSignInAccount for it, and fails (ApiException, status 12501 SIGN_IN_CANCELLED) for a null answer or one without a name.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The action of the stand-in's sign-in intent. */
    public static final String ACTION_STAND_IN_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED of the real library. */
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * Ignores the activity and the options, which configure the real client, e.g. which scopes,
     * email or ID token sign-in asks for.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (TextUtils.isEmpty(accountName)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(GoogleSignInAccount.fromAccount(new Account(accountName, "com.google")));
    }
}
