/*
 * Turns a finished login into shared state and a message for the game. loginSuccess copies the
 * server's user into ChannelAndGameInfo, links that object from PersonalCenterModel, and sends a
 * login JSON with code "1". loginFail sends code "0" with the reason. Both go out through
 * MCApiFactory's Unity channel.
 */
package com.weldatra.paysdk.bean;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果：保存用户并通知游戏
 */
public class LoginModel {

    private static final String TAG = "LoginModel";
    private static LoginModel instance;

    public static synchronized LoginModel instance() {
        if (instance == null) {
            instance = new LoginModel();
        }
        return instance;
    }

    public void loginSuccess(UserLogin userLogin, String msg) {
        ChannelAndGameInfo info = ChannelAndGameInfo.getInstance();
        info.setUserId(userLogin.getUserId());
        info.setAccount(userLogin.getAccount());
        info.setToken(userLogin.getToken());
        // The ids are written before this link is made. The link is what makes
        // PersonalCenterModel.getUserId non-empty, and that is the signal GameExample waits on.
        PersonalCenterModel.getInstance().channelAndGame = info;
        MCLog.i(TAG, "login success " + userLogin.getUserId() + " " + msg);
        JSONObject json = new JSONObject();
        try {
            json.put("type", "login");
            json.put("code", "1");
            json.put("user_id", userLogin.getUserId());
            json.put("account", userLogin.getAccount());
            // org.json's put drops the key when the value is null, so a missing account or token
            // is simply absent from the message.
            json.put("token", userLogin.getToken());
        } catch (JSONException e) {
            MCLog.e(TAG, e.toString());
        }
        MCApiFactory.getInstance().sendUnityCallbackInfo(json.toString());
    }

    public void loginFail(String msg) {
        MCLog.e(TAG, "login fail " + msg);
        JSONObject json = new JSONObject();
        try {
            json.put("type", "login");
            json.put("code", "0");
            json.put("msg", msg);
        } catch (JSONException e) {
            MCLog.e(TAG, e.toString());
        }
        MCApiFactory.getInstance().sendUnityCallbackInfo(json.toString());
    }

    /** 登录请求参数日志 */
    public void loginInfoLog(String msg) {
        MCLog.i(TAG, "login params " + msg);
    }
}
