/*
 * Runs a Google purchase. googlePay posts the order request; on success it opens
 * MCGooglePayActivity with the server's public key and order number. sendPayResult reports any
 * outcome to the game as a Unity JSON message of type pay.
 */
package com.weldatra.paysdk.bean;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.activity.MCGooglePayActivity;
import com.weldatra.paysdk.entity.PayGooglePayEntity;
import com.weldatra.paysdk.http.process.PayGooglePayProcess;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 下单与支付结果通知
 */
public class ChoosePayModel {

    private static final String TAG = "ChoosePayModel";

    /** 向服务器下单：133 打开 Google 支付，134 下单失败 */
    public static void googlePay(final Activity activity) {
        // The Handler binds to the caller's looper. Codes other than 133 and 134 are ignored, so
        // the game then gets no pay result.
        new PayGooglePayProcess().post(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 133:
                        PayGooglePayEntity entity = (PayGooglePayEntity) msg.obj;
                        Intent intent = new Intent(activity, MCGooglePayActivity.class);
                        // The pay screen receives the key and the server's order id only through
                        // these two extras.
                        intent.putExtra("google_public_key", entity.getGoogleKey());
                        intent.putExtra("out_trade_no", entity.getOrderId());
                        activity.startActivity(intent);
                        break;
                    case 134:
                        // The failure text becomes msg under code "-1"; String.valueOf turns a
                        // null obj into the text "null".
                        sendPayResult("-1", String.valueOf(msg.obj));
                        break;
                }
            }
        });
    }

    /**
     * @param code "0" 成功，"-1" 失败或取消，"-3" 消耗失败
     */
    public static void sendPayResult(String code, String msg) {
        MCLog.i(TAG, "pay result " + code + " " + msg);
        // Example: code "0" with msg "ok" sends {"type":"pay","code":"0","msg":"ok"}. If a put
        // throws, the partly filled JSON is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "pay");
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            MCLog.e(TAG, e.toString());
        }
        MCApiFactory.getInstance().sendUnityCallbackInfo(json.toString());
    }
}
