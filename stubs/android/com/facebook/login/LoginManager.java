/*
 * Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions starts the sign-in
 * activity for result (action LOGIN_ACTION) as the real one does; whoever plays Facebook answers
 * with RESULT_OK and the extras "user_id" and "user_name", or RESULT_CANCELED, or another code
 * with the extra "error". The answer becomes onSuccess (with the current Profile set), onCancel
 * or onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String LOGIN_ACTION = "com.facebook.sdk.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.Registry.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("user_id") != null) {
                    // The profile is set before onSuccess so the callback can read it; the SDK
                    // loads it later.
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("user_name")));
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("user_id"))));
                } else {
                    callback.onError(new FacebookException(data == null ? "no answer" : data.getStringExtra("error")));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
