/*
 * Sends a POST with the caller's RequestParams through xUtils HttpUtils and reports the outcome to
 * the caller's Handler as a Message. A reply whose error_no is 0 becomes what 137 carrying the
 * server's message text. A non-zero code, an unparsable reply, a transport failure or bad
 * arguments becomes what 138 carrying an error text. Every path ends in noticeResult, which is the
 * only place a Message is built.
 */
package com.weldatra.paysdk.http.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONObject;

/**
 * 修改用户信息接口：成功发送 137，失败发送 138（错误文字）
 */
public class UpdateNikeNameRequest {

    private static final String TAG = "UpdateNikeNameRequest";

    /**
     * Stays null when the constructor gets null; noticeResult then drops every result without
     * error.
     */
    Handler mHandler;

    HttpUtils http = new HttpUtils();

    public UpdateNikeNameRequest(Handler handler) {
        if (handler != null)
            mHandler = handler;
    }

    public void post(String url, RequestParams params) {
        // Both a non-empty URL and non-null params are required; otherwise what 138 with "参数为空" is
        // sent at once, before post returns, and no request is made.
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.w(TAG, "fun#post url = " + url);
            // send is asynchronous, so post returns before either callback runs.
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // getInt throws when error_no is missing or not numeric, and that lands in
                        // the catch below as the parse-error text.
                        int errorNo = jsonObject.getInt("error_no");
                        if (errorNo == 0) {
                            // optString yields "" when the reply has no message, so a success can
                            // carry an empty string.
                            noticeResult(137, jsonObject.optString("message"));
                        } else {
                            String msg = jsonObject.optString("message");
                            // When the server gives no message, a local text is chosen by code,
                            // e.g. {"error_no":3} with no message sends getErrorMsg(3).
                            if (TextUtils.isEmpty(msg)) {
                                msg = MCErrorCodeUtils.getErrorMsg(errorNo);
                            }
                            MCLog.e(TAG, "msg:" + msg);
                            noticeResult(138, msg);
                        }
                    } catch (Exception e) {
                        // Also reached when responseInfo.result is null or not JSON, since the
                        // JSONObject constructor throws for both.
                        noticeResult(138, "解析数据异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    MCLog.e(TAG, "onFailure" + e.getExceptionCode() + " msg:" + msg);
                    // The xUtils failure text is passed on unchanged, unlike UploadRoleRequest,
                    // which substitutes a localized string.
                    noticeResult(138, msg);
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(138, "参数为空");
        }
    }

    /**
     * A new Message per call; obj is always a String here.
     */
    private void noticeResult(int msId, Object str) {
        Message msg = new Message();
        msg.what = msId;
        msg.obj = str;
        if (mHandler != null)
            mHandler.sendMessage(msg);
    }
}
