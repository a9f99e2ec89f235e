/*
 * Stand-in for the Twitter kit's TwitterAuthClient. authorize() starts the sign-in activity for
 * result (action AUTHORIZE_ACTION) as the real one does; whoever plays Twitter answers with
 * RESULT_OK and the extras "user_id" (a number) and "user_name", which becomes success(), or
 * anything else (RESULT_CANCELED, or the extra "error"), which becomes failure().
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final String AUTHORIZE_ACTION = "com.twitter.sdk.android.AUTHORIZE";
    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public void cancelAuthorize() {
        callback = null;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A second call replaces the pending callback, unlike the Twitter kit, which fails the new
        // call while one authorization is in progress.
        this.callback = callback;
        activity.startActivityForResult(new Intent(AUTHORIZE_ACTION), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("user_id") != null) {
            pending.success(new Result<TwitterSession>(new TwitterSession(
                    Long.parseLong(data.getStringExtra("user_id")), data.getStringExtra("user_name"))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            pending.failure(new TwitterException("Authorization failed, request was canceled."));
        } else {
            pending.failure(new TwitterException(data == null ? "no answer" : data.getStringExtra("error")));
        }
    }
}
