/*
 * Posts form parameters to a given URL and passes the outcome to a caller-supplied Handler as a
 * Message. post checks its inputs and sends the request asynchronously through xUtils HttpUtils.
 * The callback turns the JSON reply into code 5 carrying the "result" value, or code 6 carrying an
 * error text. Bad input and network failure also end in code 6, and noticeResult is the only place
 * messages leave the class.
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
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONObject;

/**
 * 游戏信息接口
 */

public class GameInfoRequest {

    private static final String TAG = "LoginRequest";

    Handler mHandler;

    HttpUtils http = new HttpUtils();


    /**
     * A null handler leaves mHandler null, so later results are silently dropped by noticeResult
     * instead of throwing.
     */
    public GameInfoRequest(android.os.Handler handler) {
        if (handler != null)
            mHandler = handler;
    }

    public void post(String url, RequestParams params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.w(TAG, "fun#post url = " + url);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // getInt throws when "error_no" is missing or not numeric, which lands in
                        // the catch below and reports code 6 with the parsing-error text.
                        int errorNo = jsonObject.getInt("error_no");
                        if (errorNo == 0) {
                            // The raw "result" value goes out as is, so the handler may get a
                            // JSONObject, a JSONArray or a plain value; a missing key throws and
                            // is reported as code 6.
                            noticeResult(5, jsonObject.get("result"));
                        } else {
                            String msg = "";
                            // optString yields an empty string for a missing key, so the server
                            // text is used only when present and non-empty; otherwise
                            // MCErrorCodeUtils gives the text for the code.
                            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                msg = jsonObject.optString("message");
                            } else {
                                msg = MCErrorCodeUtils.getErrorMsg(errorNo);
                            }
                            MCLog.e(TAG, "msg:" + msg);
                            noticeResult(6, msg);
                        }

                    } catch (Exception e) {
                        noticeResult(6, "解析数据异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    //网络连接失败
                    MCLog.e(TAG, "onFailure" + e.getExceptionCode() + e.getStackTrace() + e.getMessage() + " msg:" + msg);
                    // The text is the string resource found by name through MCHInflaterUtils, read
                    // from the context MCApiFactory holds.
                    noticeResult(6, String.format(MCApiFactory.getInstance().getContext()
                            .getString(MCHInflaterUtils.getIdByName(MCApiFactory.getInstance()
                                    .getContext(), "string", "XG_Public_Net_Error"))));
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(6, "参数为空");
        }
    }


    private void noticeResult(int msId, Object str) {
        Message msg = new Message();
        msg.what = msId;
        msg.obj = str;
        if (mHandler != null)
            mHandler.sendMessage(msg);

    }

}
