/*
 * Runs a Google sign-in and passes the account ID to the SDK server for a login, a bind or an
 * unbind, chosen by the "LoginIntention" intent extra. onCreate checks the network, builds the
 * sign-in client and starts the sign-in screen. onActivityResult reads the account and posts a
 * ThirdLoginProcess, ThirdBindProcess or UserUnbindProcess to the shared handler. The handler
 * reports the reply to LoginModel for a login or to the bind listener otherwise, and starts a
 * nickname update after a success. The fields LoginIntention, _userName and resultlistener carry
 * state from the sign-in result to the handler.
 */
package com.weldatra.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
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

public class MCGoogleLoginActivity extends MCBaseActivity{
    private static final String TAG="MCGoogleLoginActivity";
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Links the result in onActivityResult to the startActivityForResult call in onCreate; any
     * other request code is only logged.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Read from the "LoginIntention" extra, default 0: 0 logs in, 1 binds and 2 unbinds, per the
     * branches below. The handler also reads it to choose between LoginModel and the bind
     * listener.
     */
    private int LoginIntention=0;
    /**
     * Google display name, saved at sign-in so the handler can send it as the nickname after the
     * server accepts the account.
     */
    private String _userName;
    /**
     * Fetched from MCApiFactory only in the bind and unbind paths and on sign-in failure, so it
     * stays null during a plain login; every use checks for null.
     */
    private BindthreadAccountResultListener resultlistener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        LoginIntention=intent.getIntExtra("LoginIntention",0);
        // With no network the activity shows the error toast and closes before any Google client
        // is built, so onActivityResult never runs.
        if(!NetUtil.isNetworkAvailable(MCGoogleLoginActivity.this)){
            ToastUtil.show(
                    MCGoogleLoginActivity.this,
                    String.
                            format(getString(
                                    MCHInflaterUtils.getIdByName(this,
                                            "string", "XG_Public_Net_Error")
                            ))
            );
            finish();
            return;
        }

        // Configure sign-in to request the user's ID, email address, and basic
        // profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // The sign-in flow starts at once and this activity shows no screen of its own; it only
        // waits for the result.
        Intent signInIntent=mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent,RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case RC_SIGN_IN:
                // getResult throws ApiException when sign-in fails or is cancelled, which sends
                // control to the catch block instead of to a server call.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    //已经签名
                    String personName = account.getDisplayName();
                    String userID = account.getId();
                    MCLog.e(TAG,"Google登录成功~，userID:"+userID);
                    _userName=personName;
                    switch (LoginIntention){
                        case 0:{//登录
                            // 16 is the thirdLoginType value that this activity sends to the
                            // server in all three branches.
                            startLogin(16,userID);
                            break;
                        }
                        case 1:{//绑定
                            resultlistener=MCApiFactory.getInstance().getBindThreadAccountResultListener();

                            ThirdBindProcess thirdBindProcess=new ThirdBindProcess();
                            thirdBindProcess.thirdLoginType=16;
                            thirdBindProcess.userID=userID;

                            // The process replies through the handler, and the message code it
                            // sends decides which BindResult value is reported.
                            thirdBindProcess.post(handler);
                            break;
                        }
                        case 2:{//解绑
                            resultlistener=MCApiFactory.getInstance().getBindThreadAccountResultListener();

                            UserUnbindProcess unbindProcess=new UserUnbindProcess();
                            unbindProcess.thirdLoginType=16;
                            unbindProcess.userID=userID;

                            // Unbind replies come back as codes 131 and 132, which the handler
                            // maps to BindResult 2 and -2.
                            unbindProcess.post(handler);
                            break;
                        }
                    }
                } catch (ApiException e) {
                    // The ApiException status code indicates the detailed failure reason.
                    MCLog.e(TAG, "Google signInResult:failed code=" + e.getStatusCode());
                    // A failure is reported once: through LoginModel.loginFail for a login,
                    // otherwise through the listener with -1 for a bind and -2 for an unbind. For
                    // example, LoginIntention 2 gives -2.
                    resultlistener=MCApiFactory.getInstance().getBindThreadAccountResultListener();
                    if(LoginIntention==0){
                        LoginModel.instance().loginFail(e.getMessage());
                    }else if(resultlistener!=null){
                        resultlistener.BindResult(LoginIntention==1?-1:-2,e.getMessage());
                    }
                    // The activity must close itself here because no server process was posted, so
                    // the handler will never receive a message and call finish().
                    finish();
                }
                break;
            default:{
                // This logs resultCode rather than requestCode, and the activity stays open.
                MCLog.e("Google登录ERROR","Unsupported Request:"+resultCode);
                break;
            }
        }


    }

    //三方登录
    private void startLogin(int loginType,String userID) {
        // isBindAccount is false, so this is sent as a plain login. Success comes back as code 258
        // or 260 and failure as 259 or 261.
        ThirdLoginProcess loginProcess = new ThirdLoginProcess();
        loginProcess.isBindAccount=false;
        loginProcess.thirdLoginType=loginType;
        loginProcess.userID=userID;
        loginProcess.post(handler);
    }

    /**
     * Receives every reply from the posted processes. After any message, whether or not its code
     * is listed, it calls finish(), so the activity closes after the first message it handles.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 7://登录信息日志
                {
                    LoginModel.instance().loginInfoLog(msg.obj.toString());
                    break;
                }
                case 258: // 三方登录成功
                case 260: {//三方注册登录成功
                    MCLog.i(TAG,"Google login success");
                    // For a login, the UserLogin in msg.obj goes to LoginModel together with its
                    // own message text. For any other intention only the listener is told, with
                    // result 1.
                    if(LoginIntention==0){
                        LoginModel.instance().loginSuccess(
                                (UserLogin) msg.obj,
                                ((UserLogin) msg.obj).getMsg()
                        );
                    }else{
                        if(resultlistener!=null){
                            resultlistener.BindResult(1,"Google 绑定成功");
                        }
                    }

                    /**
                     * 更新昵称
                     */
                    UpdateNikeNameProcess updateNikeNameProcess = new UpdateNikeNameProcess();
                    updateNikeNameProcess.setNikeName(_userName);
                    updateNikeNameProcess.setCode("nickname");
                    updateNikeNameProcess.post(handler);

                    break;
                }
                case 259: // 三方登录错误
                case 261: {//三方注册登录错误
                    MCLog.i(TAG,"Google login fail");
                    if(LoginIntention==0){
                        LoginModel.instance().loginFail(msg.obj.toString());
                    }else{
                        if(resultlistener!=null){
                            resultlistener.BindResult(-1,(String) msg.obj);
                        }
                    }
                    break;
                }
                case 131:{//解绑成功
                    if(resultlistener!=null){
                        resultlistener.BindResult(2,"Google 解绑成功");
                    }
                    break;
                }
                case 132: {
                    if(resultlistener!=null){
                        resultlistener.BindResult(-2,(String) msg.obj);
                    }
                    break;
                }
            }
            finish();
        }
    };

}
