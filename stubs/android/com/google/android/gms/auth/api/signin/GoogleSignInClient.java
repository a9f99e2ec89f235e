/* Stand-in for Google Sign-In's GoogleSignInClient: names the sign-in activity (action SIGN_IN_ACTION). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION);
    }
}
