/*
 * Stand-in for the LINE SDK's LineLoginApi. getLoginIntent() names the sign-in activity (action
 * LOGIN_ACTION, the channel id and scopes as extras), which the caller starts for result; whoever
 * plays LINE answers with the extras "user_id" and "display_name" (success), with the extra
 * "error" (an error), or with no data at all, as a cancelled activity gives (cancel).
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public class LineLoginApi {

    public static final String LOGIN_ACTION = "com.linecorp.linesdk.LOGIN";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<String>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(LOGIN_ACTION).putExtra("channel_id", channelId).putStringArrayListExtra("scopes", scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            // Null data gives CANCEL here, while the LINE SDK reports INTERNAL_ERROR for a null
            // intent.
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        if (data.getStringExtra("error") != null || data.getStringExtra("user_id") == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null,
                    new LineApiError(data.getStringExtra("error")));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(data.getStringExtra("user_id"), data.getStringExtra("display_name")), null);
    }
}
