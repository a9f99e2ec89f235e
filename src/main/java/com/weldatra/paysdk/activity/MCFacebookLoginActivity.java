/*
 * Runs a Facebook sign-in and uses the resulting user ID to log in, bind or unbind, as chosen by
 * the LoginIntention extra (0, 1 or 2). onCreate checks the network, logs out of any earlier
 * Facebook session, registers a callback with LoginManager and starts a login for public_profile.
 * onActivityResult feeds the SDK's result back to that callback. On success the user name is read
 * from the current Profile, waiting on a ProfileTracker if none is loaded yet, and
 * thirdLoginSuccess posts the matching request with platform type 6. Replies reach the handler,
 * which reports to LoginModel for a login or to the bind listener from MCApiFactory otherwise,
 * then finishes the activity.
 */
package com.weldatra.paysdk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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

import java.util.Arrays;

public class MCFacebookLoginActivity extends MCBaseActivity {

    private String TAG = "MCFacebookLoginActivity";

    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;

    /**
     * _userID comes from the access token and _userName from the Facebook profile; the name is
     * later sent as the nickname.
     */
    private String _userID, _userName;

    /**
     * Fetched from MCApiFactory only for intentions 1 and 2, or on cancel or error. It stays null
     * during a plain login, so the handler's listener branches then do nothing.
     */
    private BindthreadAccountResultListener resultlistener;

    /**
     * Read from the intent extra, defaulting to 0 when the extra is absent.
     */
    private int LoginIntention;// 0 登陆 1 绑定 2 解绑

    private ProgressDialog dialog;

    /**
     * Every message, whether its code is known or not, ends in finish(), so the activity closes
     * after the first reply it handles.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 258 and 260 are both treated as success. With intention 0, msg.obj is cast
                // to UserLogin, so it must be one.
                case 258:
                case 260:
                    MCLog.i(TAG, "Facebook login success");
                    if (LoginIntention == 0) {
                        LoginModel.instance().loginSuccess((UserLogin) msg.obj, ((UserLogin) msg.obj).getMsg());
                    } else if (resultlistener != null) {
                        resultlistener.BindResult(1, "Facebook 绑定成功");
                    }
                    // 更新 userName
                    UpdateNikeNameProcess updateNikeNameProcess = new UpdateNikeNameProcess();
                    updateNikeNameProcess.setNikeName(_userName);
                    updateNikeNameProcess.setCode("nickname");
                    updateNikeNameProcess.post(handler);
                    break;
                case 259:
                case 261:
                    MCLog.i(TAG, "Facebook login fail");
                    if (LoginIntention == 0) {
                        LoginModel.instance().loginFail(msg.obj.toString());
                    } else if (resultlistener != null) {
                        resultlistener.BindResult(-1, (String) msg.obj);
                    }
                    break;
                // Code 7 is only handed to LoginModel as an info log before the activity finishes.
                case 7:
                    LoginModel.instance().loginInfoLog(msg.obj.toString());
                    break;
                case 131: // 解绑成功
                    if (resultlistener != null) {
                        resultlistener.BindResult(2, "Facebook 解绑成功");
                    }
                    break;
                // Failure text is cast to String here, whereas the login branch above uses
                // toString.
                case 132: // 解绑失败
                    if (resultlistener != null) {
                        resultlistener.BindResult(-2, (String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginIntention = getIntent().getIntExtra("LoginIntention", 0);
        // 检查是否打开wifi或者网络
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, String.format(getString(
                    MCHInflaterUtils.getIdByName(this,"string", "XG_Public_Net_Error"))));
            finish();
            return;
        }

        // Logging out first clears the SDK's current token and profile, so the login below starts
        // from a signed-out state.
        LoginManager.getInstance().logOut();

        // The callback manager must exist before onActivityResult runs, because that method
        // forwards every result to it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        _userID = accessToken.getUserId();
                        MCLog.e("sdk", "Facebook登录成功~，userID:" + _userID);

                        // Right after login the profile may not be loaded yet. In that case the
                        // tracker waits for the profile to change, then reads the name and
                        // continues with the same user ID.
                        if (Profile.getCurrentProfile() == null) {

                            profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile profile, Profile newProfile) {
                                    _userName = newProfile.getName();
                                    thirdLoginSuccess(_userID);
                                }
                            };

                            profileTracker.startTracking();
                        } else {
                            _userName = Profile.getCurrentProfile().getName();
                            thirdLoginSuccess(_userID);
                        }

                    }


                    @Override
                    public void onCancel() {
                        MCLog.e("ERROR", "Facebook Login Canceled by user.");
                        // A cancel reports -1 for a bind and -2 for an unbind; for example,
                        // LoginIntention 2 sends BindResult(-2, ...).
                        resultlistener = MCApiFactory.getInstance().getBindThreadAccountResultListener();
                        if (LoginIntention == 0) {
                            LoginModel.instance().loginFail("Facebook Login Canceled by user.");
                        } else if (resultlistener != null) {
                            resultlistener.BindResult(LoginIntention == 1 ? -1 : -2, "Facebook Login Canceled by user.");
                        }
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        MCLog.e("ERROR", "Facebook Login FAILED!");
                        MCLog.e("ERROR", error.toString());
                        resultlistener = MCApiFactory.getInstance().getBindThreadAccountResultListener();
                        // Errors follow the same routing as a cancel, passing the exception text
                        // as the message.
                        if (LoginIntention == 0) {
                            LoginModel.instance().loginFail(error.toString());
                        } else if (resultlistener != null) {
                            resultlistener.BindResult(LoginIntention == 1 ? -1 : -2, error.toString());
                        }
                        finish();
                    }
                });

        // Only the public_profile permission is requested; the outcome arrives through
        // onActivityResult and then the callback above.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("public_profile"));


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Facebook SDK, which invokes the FacebookCallback registered in
        // onCreate.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    /**
     * Posts a login request with isBindAccount set to false, the given platform type and the
     * Facebook user ID; the reply comes to the handler.
     */
    private void startLogin(int platType, final String openID) {
        ThirdLoginProcess loginProcess = new ThirdLoginProcess();
        loginProcess.isBindAccount = false;
        loginProcess.thirdLoginType = platType;
        loginProcess.userID = openID;
        loginProcess.post(handler);
    }

    private void thirdLoginSuccess(String openID) {
        // Type 6 is the value sent for Facebook in all three requests. An intention outside 0 to 2
        // posts nothing.
        switch (LoginIntention) {
            case 0:     //登陆操作
                startLogin(6, openID);
                break;
            case 1:     //绑定操作
                // The listener is fetched here so the handler can report the bind result when the
                // reply arrives.
                resultlistener = MCApiFactory.getInstance()
                        .getBindThreadAccountResultListener();
                ThirdBindProcess thirdBindProcess = new ThirdBindProcess();
                thirdBindProcess.thirdLoginType = 6;
                thirdBindProcess.userID = openID;
                thirdBindProcess.post(handler);
                break;

            case 2:     //解绑操作
                resultlistener = MCApiFactory.getInstance()
                        .getBindThreadAccountResultListener();
                UserUnbindProcess userUnbindProcess = new UserUnbindProcess();
                userUnbindProcess.thirdLoginType = 6;
                userUnbindProcess.userID = openID;
                userUnbindProcess.post(handler);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker exists only when the profile was missing at login time; stopping it ends
        // profile-change callbacks to this activity.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }
}
