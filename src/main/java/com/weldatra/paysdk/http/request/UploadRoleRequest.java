/*
 * Posts role data with xUtils HttpUtils and reports to the caller's Handler. On error_no 0 it
 * sends what 102 carrying the reply's "result" field as text. A non-zero code sends what 103 with
 * the server message, or a local text for the code. A parse error, a transport failure or bad
 * arguments also sends what 103. On transport failure the server's text is only logged, and the
 * Handler gets the localized XG_Public_Net_Error string looked up by resource name. A Context is
 * needed only for that lookup, which is why one is stored.
 */
package com.weldatra.paysdk.http.request;

import android.content.Context;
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
 * 上传角色接口
 */
public class UploadRoleRequest {

    private static final String TAG = "UploadRoleRequest";

    /**
     * Left null when the constructor receives null, in which case results are silently dropped.
     */
    Handler mHandler;

    /** 取网络错误文字所用的 Context，为 null 时用 MCApiFactory 的 */
    Context mContext;

    HttpUtils http = new HttpUtils();

    public UploadRoleRequest(Handler handler, Context context) {
        if (handler != null)
            mHandler = handler;
        // May be null; the failure callback then falls back to the SDK-wide context.
        mContext = context;
    }

    /**
     * 成功发送 what 102（服务器返回的 result），失败发送 what 103（错误文字）
     */
    public void post(String url, RequestParams params) {
        // Empty URL or null params short-circuits to what 103 "参数为空" synchronously, with no
        // request sent.
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.w(TAG, "fun#post url = " + url);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int errorNo = jsonObject.getInt("error_no");
                        if (errorNo == 0) {
                            // optString returns the JSON text when "result" is an object and ""
                            // when it is absent, so the Handler always receives a String.
                            noticeResult(102, jsonObject.optString("result"));
                        } else {
                            String msg = "";
                            // The server message wins; only an empty or missing one falls back to
                            // MCErrorCodeUtils for the numeric code.
                            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                msg = jsonObject.optString("message");
                            } else {
                                msg = MCErrorCodeUtils.getErrorMsg(errorNo);
                            }
                            MCLog.e(TAG, "msg:" + msg);
                            noticeResult(103, msg);
                        }
                    } catch (Exception e) {
                        // Covers a null or non-JSON body and a missing or non-numeric error_no.
                        noticeResult(103, "解析数据异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    MCLog.e(TAG, "onFailure" + e.getExceptionCode() + " msg:" + msg);
                    // The context is resolved when the failure arrives, not at construction, so a
                    // null mContext uses whatever MCApiFactory holds at that moment.
                    Context context = mContext != null ? mContext : MCApiFactory.getInstance().getContext();
                    noticeResult(103, context.getString(MCHInflaterUtils.getIdByName(context, "string",
                            "XG_Public_Net_Error")));
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(103, "参数为空");
        }
    }

    /**
     * Builds a fresh Message each time and sends it only when a Handler was supplied.
     */
    private void noticeResult(int msId, Object str) {
        Message msg = new Message();
        msg.what = msId;
        msg.obj = str;
        if (mHandler != null)
            mHandler.sendMessage(msg);
    }
}
