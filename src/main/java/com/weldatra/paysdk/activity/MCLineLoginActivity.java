/*
 * Runs a LINE login and passes the LINE user ID to the SDK server for a login, a bind or an
 * unbind, chosen by the "LoginIntention" intent extra. onCreate checks the network and the
 * configured LINE channel ID, then starts the LINE login screen. onActivityResult reads the
 * profile and posts a ThirdLoginProcess, ThirdBindProcess or UserUnbindProcess to the shared
 * handler. The handler reports the reply to LoginModel or to the bind listener, starts a nickname
 * update after a success, and closes the activity. LoginIntention, _userName and resultlistener
 * carry state from the login result to the handler.
 */
package com.weldatra.paysdk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.weldatra.open.BindthreadAccountResultListener;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.bean.LoginModel;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.http.process.UpdateNikeNameProcess;
import com.weldatra.paysdk.http.process.UserUnbindProcess;
import com.weldatra.paysdk.http.thirdlogin.ThirdBindProcess;
import com.weldatra.paysdk.http.thirdlogin.ThirdLoginProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.NetUtil;
import com.weldatra.paysdk.utils.TextUtils;

import java.util.Arrays;

public class MCLineLoginActivity extends MCBaseActivity{
    private String TAG="MCLineLoginActivity";
    /**
     * Matches the login result in onActivityResult to the startActivityForResult call in onCreate.
     */
    private int REQUEST_CODE=1001;
    /**
     * 0 logs in, 1 binds and 2 unbinds, per the branches below. The handler also reads it to
     * choose where the reply is reported.
     */
    private int LoginIntention=0;
    /**
     * LINE display name, saved on success so the handler can send it as the nickname.
     */
    private String _userName;
    /**
     * Set only in the bind and unbind paths and on failure, so it is null during a plain login;
     * every use checks for null.
     */
    private BindthreadAccountResultListener resultlistener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        LoginIntention=intent.getIntExtra("LoginIntention",0);
        // With no network the activity shows the toast and closes before any LINE call is made.
        if(!NetUtil.isNetworkAvailable(MCLineLoginActivity.this)){
            ToastUtil.show(
                    MCLineLoginActivity.this,
                    String.
                            format(getString(
                                    MCHInflaterUtils.getIdByName(this,
                                            "string", "XG_Public_Net_Error")
                            ))
            );
            finish();
            return;
        }
        // Login starts only when Constant.LINEAPPID is non-empty. Otherwise the activity shows the
        // login-failed toast and closes without notifying LoginModel or the bind listener.
        if(!TextUtils.isEmptyStr(Constant.LINEAPPID)){
            // Only the PROFILE scope is requested, which provides the user ID and display name
            // read on success.
            LineAuthenticationParams lineAuthenticationParams=new LineAuthenticationParams
                    .Builder()
                    .scopes(Arrays.asList(
                            Scope.PROFILE
                            ))
                    .build();
            Intent loginintent=LineLoginApi.getLoginIntent(MCLineLoginActivity.this,
                    Constant.LINEAPPID,
                    lineAuthenticationParams
            );
            startActivityForResult(loginintent,REQUEST_CODE);

        }else{
            ToastUtil.show(
                    MCLineLoginActivity.this,
                    String.
                            format(getString(
                                    MCHInflaterUtils.getIdByName(this,
                                            "string", "XG_Public_Loginfail")
                            ))
            );
            finish();
            return;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request code is logged and ignored, and the activity stays open.
        if (requestCode != REQUEST_CODE) {
            MCLog.e("ERROR","Unsupported Request");
            return;
        }
        final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        // SUCCESS posts a server process and leaves closing to the handler. CANCEL and every other
        // response code report a failure and close the activity right away.
        switch (result.getResponseCode()) {
            case SUCCESS:
                // Login successful
                String userID = result.getLineProfile().getUserId();
                _userName=result.getLineProfile().getDisplayName();
                MCLog.e("sdk","Line登录成功~，userID:"+userID);
                switch (LoginIntention){
                    case 0:{//登录
                        // 8 is the thirdLoginType value that this activity sends to the server in
                        // all three branches.
                        startLogin(8,userID);
                        break;
                    }
                    case 1:{//绑定
                        resultlistener=MCApiFactory.getInstance().getBindThreadAccountResultListener();

                        ThirdBindProcess thirdBindProcess=new ThirdBindProcess();
                        thirdBindProcess.thirdLoginType=8;
                        thirdBindProcess.userID=userID;

                        // The bind reply arrives as 258 or 260 on success and 259 or 261 on
                        // failure, which map to BindResult 1 and -1.
                        thirdBindProcess.post(handler);
                        break;
                    }
                    case 2:{//解绑
                        resultlistener=MCApiFactory.getInstance().getBindThreadAccountResultListener();

                        UserUnbindProcess unbindProcess=new UserUnbindProcess();
                        unbindProcess.thirdLoginType=8;
                        unbindProcess.userID=userID;

                        // Unbind replies come back as 131 and 132, which map to BindResult 2 and
                        // -2.
                        unbindProcess.post(handler);
                        break;
                    }
                }


                break;

            case CANCEL:
                MCLog.e("ERROR","LINE Login Canceled by user.");
                // The listener is fetched here because a cancel can happen in any intention. A
                // login goes to LoginModel instead, while a bind reports -1 and an unbind reports
                // -2.
                resultlistener=MCApiFactory.getInstance().getBindThreadAccountResultListener();
                if(LoginIntention==0){
                    LoginModel.instance().loginFail("LINE Login Canceled by user.");
                }else if(resultlistener!=null){
                    resultlistener.BindResult(LoginIntention==1?-1:-2,"LINE Login Canceled by user.");
                }
                finish();
                break;

            // Covers every response other than SUCCESS and CANCEL. The LINE error data text is
            // appended to "Login FAILED!" in both the log and the report.
            default:
                // Login failed
                MCLog.e("ERROR","Login FAILED!");
                MCLog.e("ERROR",result.getErrorData().toString());
                resultlistener=MCApiFactory.getInstance().getBindThreadAccountResultListener();
                if(LoginIntention==0){
                    LoginModel.instance().loginFail("Login FAILED!"+result.getErrorData().toString());
                }else if(resultlistener!=null){
                    resultlistener.BindResult(LoginIntention==1?-1:-2,"Login FAILED!"+result.getErrorData().toString());
                }
                // The activity closes here because no process was posted, so the handler will
                // never run.
                finish();
        }
    }

    //三方登录
    private void startLogin(int loginType,String userID) {
        // isBindAccount is false, so the server treats this as a plain login and replies on the
        // handler.
        ThirdLoginProcess loginProcess = new ThirdLoginProcess();
        loginProcess.isBindAccount=false;
        loginProcess.thirdLoginType=loginType;
        loginProcess.userID=userID;
        loginProcess.post(handler);
    }

    private ProgressDialog dialog;
    /**
     * Handles every reply from the posted processes. finish() runs after any message, even an
     * unlisted code, so the first reply closes the activity.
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
                    MCLog.i(TAG,"line login success");
                    // For a login, the UserLogin in msg.obj and its message text go to LoginModel.
                    // Otherwise the listener gets result 1.
                    if(LoginIntention==0){
                        LoginModel.instance().loginSuccess(
                                (UserLogin) msg.obj,
                                ((UserLogin) msg.obj).getMsg()
                        );
                    }else{
                        if(resultlistener!=null){
                            resultlistener.BindResult(1,"Line 绑定成功");
                        }
                    }

                    /**
                     * 更新昵称
                     */
                    UpdateNikeNameProcess updateNikeNameProcess = new UpdateNikeNameProcess();
                    // Sends the display name saved in onActivityResult as the "nickname" field.
                    // The reply comes back to this same handler.
                    updateNikeNameProcess.setNikeName(_userName);
                    updateNikeNameProcess.setCode("nickname");
                    updateNikeNameProcess.post(handler);

                    break;
                }
                case 259: // 三方登录错误
                case 261: {//三方注册登录错误
                    MCLog.i(TAG,"line login fail");
                    // A login failure passes msg.obj.toString() to LoginModel, while the bind path
                    // casts msg.obj to String.
                    if(LoginIntention==0){
                        LoginModel.instance().loginFail(msg.obj.toString());
                    }else{
                        if(resultlistener!=null){
                            resultlistener.BindResult(-1,(String) msg.obj);
                        }
                    }
                    break;
                }
                // Unbind success reports 2 and unbind failure (code 132) reports -2, both only
                // when a listener was fetched.
                case 131:{//解绑成功
                    if(resultlistener!=null){
                        resultlistener.BindResult(2,"Line 解绑成功");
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
