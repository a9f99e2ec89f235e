/*
 * Stand-in for the Facebook SDK's ShareDialog. show() starts the share activity for result
 * (action SHARE_ACTION, the content as extras) as the real one does; whoever plays Facebook
 * answers with RESULT_OK, RESULT_CANCELED, or another code with the extra
 * "error", which becomes the registered callback's onSuccess, onCancel or onError.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public static final String SHARE_ACTION = "com.facebook.sdk.SHARE";
    public static final int REQUEST_CODE = 64207;

    /**
     * This stub ignores the activity, which the real dialog keeps to launch from.
     */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.Registry.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException(data == null ? "no answer" : data.getStringExtra("error")));
                }
            }
        });
    }

    public static void show(Activity activity, ShareContent content) {
        Intent intent = new Intent(SHARE_ACTION);
        content.writeTo(intent);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
