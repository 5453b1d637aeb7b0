// Stand-in for Google Sign-In's GoogleSignInClient: hands out the stand-in's sign-in intent (see GoogleSignIn for how it is answered).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_STAND_IN_SIGN_IN);
    }
}
