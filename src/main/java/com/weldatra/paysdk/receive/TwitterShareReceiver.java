/*
 * Turns Twitter TweetComposer broadcasts into share results for the SDK. onReceive maps the
 * upload-success, upload-failure and compose-cancel actions to codes 1, 2 and 3 and posts them to
 * a static Handler. The handler sets a result code, notifies the registered share observer if
 * there is one, and sends a matching Unity callback string.
 */
package com.weldatra.paysdk.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.weldatra.open.ApiCallback;
import com.weldatra.open.GPShareResult;
import com.weldatra.open.MCApiFactory;

public class TwitterShareReceiver extends BroadcastReceiver {

	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_FAIL = 2;
	private static final int SHARE_CANCEL = 3;
	
	static Handler sHandler = new Handler() {
		// One GPShareResult is shared by every message. Its mResultCode is overwritten on each
		// share, so an observer that keeps the object sees later results too.
		GPShareResult shareResult = new GPShareResult();

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message codes map to result codes: success gives 1, failure gives -1 and cancel
				// gives 0.
				case SHARE_SUCCESS:
					shareResult.mResultCode = 1;
					//分享成功
					if (ApiCallback.getShareObsv() != null) {
						ApiCallback.getShareObsv().onFinish(shareResult);
					}
					MCApiFactory.getInstance().sendUnityCallbackInfo("SHARE_RESULT_SUCC");
					break;
				case SHARE_FAIL:
					shareResult.mResultCode = -1;
					//分享失败
					if (ApiCallback.getShareObsv() != null) {
						ApiCallback.getShareObsv().onFinish(shareResult);
					}
					MCApiFactory.getInstance().sendUnityCallbackInfo("SHARE_RESULT_FAIL");
					break;
				case SHARE_CANCEL:
					shareResult.mResultCode = 0;
					//分享被取消
					if (ApiCallback.getShareObsv() != null) {
						ApiCallback.getShareObsv().onFinish(shareResult);
					}
					MCApiFactory.getInstance().sendUnityCallbackInfo("SHARE_RESULT_CANCEL");
					break;
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant is fine with a null action. Any other action is ignored
		// and posts nothing.
		if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
			sHandler.sendEmptyMessage(SHARE_SUCCESS);
		} else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
			sHandler.sendEmptyMessage(SHARE_FAIL);
		} else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
			sHandler.sendEmptyMessage(SHARE_CANCEL);
		}
	}

}
