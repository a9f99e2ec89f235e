/*
 * Stand-in for Google Sign-In's GoogleSignIn. The caller starts the client's sign-in intent for
 * result; whoever plays Google answers with the extras "id" and "display_name" (the account),
 * with the extra "status_code" (an error), or with no data, as a cancelled activity gives
 * (SIGN_IN_CANCELLED, 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The activity and options are ignored, unlike the real client's.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.failed(new ApiException(SIGN_IN_CANCELLED));
        }
        if (data.hasExtra("status_code") || data.getStringExtra("id") == null) {
            return Task.failed(new ApiException(data.getIntExtra("status_code", 8)));
        }
        return Task.succeeded(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("display_name")));
    }
}
