/*
 * Serializes a parameter map to JSON object text and can hand that same text to a Handler as
 * message 7, so a caller sees exactly what will be sent.
 */
package com.weldatra.paysdk.utils;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import java.util.Map;

/**
 * 请求参数：以 JSON 文本发送
 */
public class RequestParamUtil {

    public static String getRequestParamString(Map<String, Object> params) {
        // A null or empty map yields "", not "{}".
        if (params == null || params.isEmpty()) {
            return "";
        }
        return new JSONObject(params).toString();
    }

    /** 把原始参数以消息 7 交给 handler */
    public static void sendCallbackRequestParamOriginalString(Map<String, Object> params, Handler handler) {
        if (handler == null) {
            return;
        }
        Message msg = new Message();
        // Message 7 is the raw-parameter notice; ThirdLoginProcess sends it before its request.
        msg.what = 7;
        msg.obj = getRequestParamString(params);
        handler.sendMessage(msg);
    }
}
