/*
 * Runs Twitter sign-in and sends the returned Twitter user id to a login, bind or unbind request,
 * chosen by the "LoginIntention" extra (0, 1 or 2), always with third-party login type 7. Each
 * request replies through the shared handler. For intention 0 the handler reports the outcome to
 * LoginModel, and for other intentions it reports to the bind-result listener. It then finishes
 * the activity. onActivityResult must pass results to the auth client, or the sign-in callback
 * never runs. After a successful login or bind, the Twitter screen name is also sent as the
 * nickname.
 */
package com.weldatra.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weldatra.open.BindthreadAccountResultListener;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.UpdateNikeNameProcess;
import com.weldatra.paysdk.http.process.UserUnbindProcess;
import com.weldatra.paysdk.http.thirdlogin.ThirdBindProcess;
import com.weldatra.paysdk.http.thirdlogin.ThirdLoginProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.NetUtil;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class MCTwitterLoginActivity extends MCBaseActivity{

	private String TAG = "MCTwitterLoginActivity";

	// Twitter登录
	private TwitterAuthClient mTwitterAuthClient;

	// 登录意图
	private int LoginIntention;
	/**
	 * Only set inside the Twitter callbacks, for bind, unbind or failure. It stays null on the
	 * plain login path, so each use is null-checked.
	 */
	private BindthreadAccountResultListener resultlistener;
	/**
	 * The Twitter screen name saved when authorization succeeds and later sent as the nickname.
	 */
	private String _userName;
	/**
	 * Receives every request reply. Whatever the code, finish() runs after the switch, so any
	 * single reply closes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 258 and 260 both count as success. Intention 0 passes the UserLogin in msg.obj to
			// LoginModel, and any other intention reports code 1 to the listener.
			case 258:
			case 260:
				MCLog.i(TAG, "Twitter login success");
				if (LoginIntention == 0) {
					LoginModel.instance().loginSuccess((UserLogin) msg.obj,
							((UserLogin) msg.obj).getMsg());
				} else {
					if (resultlistener != null)
						resultlistener.BindResult(1, "Twitter 绑定成功");
				}

				// The nickname update posts back to this same handler, so its reply also passes
				// through this switch.
				UpdateNikeNameProcess upTask = new UpdateNikeNameProcess();
				upTask.setNikeName(_userName);
				upTask.setCode("nickname");
				upTask.post(handler);

				break;
			// Failure codes: login failures go to LoginModel as text, and bind failures report -1
			// to the listener.
			case 259:
			case 261:

				MCLog.i(TAG, "Twitter login fail");
				if (LoginIntention == 0) {
					LoginModel.instance().loginFail(msg.obj.toString());
				} else {
					if (resultlistener!=null)
					resultlistener.BindResult(-1, (String) msg.obj);

				}
				break;

			// 131 and 132 report unbind success (2) and unbind failure (-2).
			case 131:
				if (resultlistener != null)
					resultlistener.BindResult(2, "Twitter 解绑成功");
				break;
			case 132:
				if (resultlistener!=null)
				resultlistener.BindResult(-2, (String) msg.obj);
				break;
			case 7:
				LoginModel.instance().loginInfoLog(msg.obj.toString());
				break;
			}
			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives 0, the plain login path.
		LoginIntention=getIntent().getIntExtra("LoginIntention",0);
		// Without a network the activity shows a toast and closes before any Twitter setup, so no
		// auth client is created.
		if (!NetUtil.isNetworkAvailable(MCTwitterLoginActivity.this)) {
			ToastUtil.show(
					MCTwitterLoginActivity.this,
					String.format(getString(MCHInflaterUtils.getIdByName(MCTwitterLoginActivity.this,
							"string", "XG_Public_Net_Error"))));
			finish();
			return;
		}

		//Twitter 登录授权
		Twitter.initialize(MCTwitterLoginActivity.this);
		mTwitterAuthClient = new TwitterAuthClient();
		// Cancels any authorization left pending. An exception here is only printed, so authorize
		// still runs.
		try {
			mTwitterAuthClient.cancelAuthorize();
		}catch (Exception e){
			e.printStackTrace();
		}
		mTwitterAuthClient.authorize(MCTwitterLoginActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				String userID = String.valueOf(result.data.getUserId());
				_userName=result.data.getUserName();
				MCLog.e("sdk", "Twitter登录成功~，userID:" + userID);
				// Any intention other than 0, 1 or 2 posts no request.
				switch (LoginIntention){
					case 0:
						startLogin(7, userID);
						break;
					case 1:
						resultlistener= MCApiFactory.getInstance().getBindThreadAccountResultListener();
						ThirdBindProcess bindProcess=new ThirdBindProcess();
						bindProcess.thirdLoginType = 7;
						bindProcess.userID = userID;
						bindProcess.post(handler);
						break;
					case 2:
						resultlistener= MCApiFactory.getInstance().getBindThreadAccountResultListener();
						UserUnbindProcess unbindProcess=new UserUnbindProcess();
						unbindProcess.thirdLoginType = 7;
						unbindProcess.userID = userID;
						unbindProcess.post(handler);
						break;
				}
			}

			@Override
			public void failure(TwitterException e) {
				// Reports -1 when binding and -2 for any other non-login intention. It then closes
				// at once, because no request was posted.
				resultlistener= MCApiFactory.getInstance().getBindThreadAccountResultListener();
				if (LoginIntention == 0) {
					LoginModel.instance().loginFail(e.getMessage());
				} else if (resultlistener != null) {
					resultlistener.BindResult(LoginIntention == 1 ? -1 : -2, e.getMessage());
				}
				finish();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwarding here lets the authorize callback fire once the Twitter screen returns.
		mTwitterAuthClient.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Posts a third-party login, not an account bind, whose reply arrives at the handler.
	 */
	private void startLogin(int loginType, String userIdString) {
		ThirdLoginProcess loginTask = new ThirdLoginProcess();
		loginTask.isBindAccount = false;
		loginTask.thirdLoginType = loginType;
		loginTask.userID = userIdString;
		loginTask.post(handler);
	}
}
