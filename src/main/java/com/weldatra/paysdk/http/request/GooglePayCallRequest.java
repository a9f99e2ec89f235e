/*
 * Reports a finished Google payment to the server and relays the answer to a Handler: code 135
 * with the server's "message" text when error_no is 0, code 136 with an error text otherwise. Bad
 * input, unparsable replies and network failures all map to 136, and noticeResult drops every
 * message when no handler was given.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google支付完成通知服务器
 */
public class GooglePayCallRequest {

    private final String TAG = "GooglePayCallRequest";


    Handler mHandler;

    HttpUtils http = new HttpUtils();


    /**
     * Keeping mHandler null for a null handler makes every later result a no-op instead of a
     * crash.
     */
    public GooglePayCallRequest(Handler handler) {
        if (handler != null)
            mHandler = handler;
    }

    public void post(String url, RequestParams params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.e(TAG, "fun#post url = " + url);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // A reply without a numeric "error_no" throws here and is reported by the
                        // catch as code 136 with the parsing-error text.
                        int errorNo = jsonObject.getInt("error_no");
                        if (errorNo == 0) {//返回结果
                            // On success only the "message" field is passed on; optString gives an
                            // empty string when it is absent, so obj is not null here.
                            noticeResult(135, jsonObject.optString("message"));
                        } else {
                            String msg = "";
                            // The server's own message is preferred; an empty or missing one falls
                            // back to the text MCErrorCodeUtils returns for the code.
                            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                msg = jsonObject.optString("message");
                            } else {
                                msg = MCErrorCodeUtils.getErrorMsg(errorNo);
                            }
                            MCLog.e(TAG, "msg:" + msg);
                            noticeResult(136, msg);
                        }

                    } catch (JSONException e) {
                        noticeResult(136, "解析数据异常");
                    } catch (Exception e) {
                        noticeResult(136, "解析数据异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    MCLog.e(TAG, "[onFailure] ExceptionCode:" + e.getExceptionCode());
                    MCLog.e(TAG, "onFailure" + msg);
                    // The network-failure text is the string resource found by name through
                    // MCHInflaterUtils in the context MCApiFactory holds.
                    noticeResult(136, String.format(MCApiFactory.getInstance().getContext()
                            .getString(MCHInflaterUtils.getIdByName(MCApiFactory.getInstance()
                                    .getContext(), "string", "XG_Public_Net_Error"))));
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(136, "参数异常");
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
