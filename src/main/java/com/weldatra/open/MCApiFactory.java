/*
 * Process-wide SDK entry, held in a lazily created singleton. init records the host activity,
 * passes the app id and server URL to their own singletons, and then fires the login-type request
 * so the Constant platform flags are filled before any login screen opens. Every message for the
 * game leaves through sendUnityCallbackInfo to one fixed Unity object and method. init must run
 * before login or pay, because every request reads the app id and URL it sets.
 */
package com.weldatra.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.ChoosePayModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.process.ThirdLoginTypeProcess;
import com.weldatra.paysdk.utils.MCLog;

/**
 * SDK 入口：初始化、设备号、Unity 回调、绑定结果监听与 Google 支付
 */
public class MCApiFactory {

    private static final String TAG = "MCApiFactory";
    /** Unity 中接收 SDK 消息的对象与方法 */
    public static final String UNITY_OBJECT = "MCSDKCallback";
    public static final String UNITY_METHOD = "OnSDKMessage";

    private static MCApiFactory instance;

    /**
     * Set only by init; ThirdLoginTypeRequest reads its network-error text through this activity,
     * so it must not be null when a request fails.
     */
    private Activity context;
    private BindthreadAccountResultListener bindThreadAccountResultListener;

    public static synchronized MCApiFactory getInstance() {
        if (instance == null) {
            instance = new MCApiFactory();
        }
        return instance;
    }

    /**
     * @param serverUrl 平台服务器地址
     */
    public void init(Activity context, String gameAppId, String serverUrl) {
        this.context = context;
        ChannelAndGameInfo.getInstance().setGameAppId(gameAppId);
        MCHConstant.getInstance().setServerUrl(serverUrl);
        // 提前获取游戏开启的登录方式
        new ThirdLoginTypeProcess().post(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MCLog.i(TAG, "login type " + msg.what + ":" + msg.obj);
            }
        });
    }

    public Activity getContext() {
        return context;
    }

    public String getDeviceID(Context context) {
        // Reads ANDROID_ID through the context passed in, not the activity stored by init.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void sendUnityCallbackInfo(String info) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, info);
    }

    public void initBindthreadAccountResultListener(BindthreadAccountResultListener listener) {
        this.bindThreadAccountResultListener = listener;
    }

    public BindthreadAccountResultListener getBindThreadAccountResultListener() {
        return bindThreadAccountResultListener;
    }

    /**
     * Google 支付：保存订单后向服务器下单
     */
    public void pay(Activity activity, OrderInfo orderInfo) {
        // The order is stored first, because googlePay receives only the activity and has no other
        // argument that carries it.
        ApiCallback.setOrder(orderInfo);
        ChoosePayModel.googlePay(activity);
    }
}
