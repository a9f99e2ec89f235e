/*
 * Asks the server which third-party accounts are bound and mirrors the answer into static flags
 * and a count on Constant, the same flags UserUnbindRequest clears. On error_no 0 the four flags
 * are first reset, then set from the keys of the "result" object, and the handler gets code 121
 * with the whole reply as text. Every other outcome sends code 128. Most messages go out through
 * noticeResult, which does nothing when no handler was given.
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
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取绑定列表信息
 */
public class GetBindListRequest {

    private final static String TAG = "GetBindThirdAccountListRequest";

    Handler mHandler;

    HttpUtils http = new HttpUtils();

    public GetBindListRequest(android.os.Handler handler) {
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
                        int errorNo = jsonObject.getInt("error_no");
                        if (errorNo == 0) {//返回结果已经绑定账号列表

                            // All four flags are cleared before reading the reply so that an
                            // account absent from this answer reads as unbound; if parsing fails
                            // after this point they stay false.
                            Constant.isBindFacebook = false;
                            Constant.isBindGoogle = false;
                            Constant.isBindTwitter = false;
                            Constant.isBindLine = false;

                            if (jsonObject.has("result")) {
                                // "result" is read as a string and parsed again, so it must hold a
                                // JSON object; an array or plain value throws and is reported as
                                // code 128.
                                JSONObject resultInfo = new JSONObject(jsonObject.getString("result"));

                                // Only the presence of a key is checked, not its value, so a reply
                                // with "is_fb_bind":0 still sets the flag.
                                if (resultInfo.has("is_fb_bind")) {
                                    Constant.isBindFacebook = true;
                                }
                                if (resultInfo.has("is_gi_bind")) {
                                    Constant.isBindGoogle = true;
                                }
                                if (resultInfo.has("is_tw_bind")) {
                                    Constant.isBindTwitter = true;
                                }

                                if (resultInfo.has("is_line_bind")) {
                                    Constant.isBindLine = true;
                                }

                                // Counts every key in the result object, not only the four checked
                                // above; for example {"is_fb_bind":1,"is_line_bind":1} gives 2.
                                Constant.BindCount = resultInfo.length();
                                noticeResult(121, jsonObject.toString());
                            } else {//返回结果为空，没有绑定账号
                                Constant.BindCount = 0;
                                noticeResult(121, jsonObject.toString());
                            }

                        } else {
                            String msg = "";
                            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                msg = jsonObject.optString("message");
                            } else {
                                msg = MCErrorCodeUtils.getErrorMsg(errorNo);
                            }
                            MCLog.e(TAG, "msg:" + msg);
                            noticeResult(128, msg);
                        }

                    } catch (JSONException e) {
                        noticeResult(128, "解析数据异常");
                    } catch (Exception e) {
                        noticeResult(128, "解析数据异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    MCLog.e(TAG, "onFailure" + msg);
                    // This path sends code 128 with obj left null, unlike the other 128 messages
                    // that carry a text, so the handler cannot assume obj is set.
                    Message errorMsg = new Message();
                    errorMsg.what = 128;
                    if (mHandler != null) {
                        mHandler.sendMessage(errorMsg);
                    }
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(128, "参数为空");
        }
    }


    protected void noticeResult(int msId, Object str) {
        Message msg = new Message();
        msg.what = msId;
        msg.obj = str;
        if (mHandler != null)
            mHandler.sendMessage(msg);
    }
}
