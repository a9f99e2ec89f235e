/*
 * Posts the login-type request through xUtils HttpUtils and turns the reply into Constant flags
 * and a handler message. With error_no 0 it parses the result field, splits its type into codes,
 * sets each platform flag, LINEAPPID and then HaveRequested, and sends 83 with the raw type text.
 * Any other error_no, a parse error, a network failure, or a missing URL or params sends 84 with a
 * message. With a null handler, Constant is still updated but nothing is sent.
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
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * 登录方式接口：result 的 type 为逗号分隔的类型（1 Facebook，2 Twitter，3 Line，6 Google），
 * line_appid 为 LINE channel id。成功发送 83（type 文字），失败发送 84（错误文字）
 */
public class ThirdLoginTypeRequest {

    private static final String TAG = "ThirdLoginTypeRequest";

    /**
     * Stays null when the constructor is given null; noticeResult checks it before sending.
     */
    Handler mHandler;

    HttpUtils http = new HttpUtils();

    public ThirdLoginTypeRequest(Handler handler) {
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
                        int errorNo = jsonObject.getInt("error_no");
                        if (errorNo == 0) {
                            // result is read as a string and parsed again, so the server may send
                            // it as JSON text.
                            JSONObject result = new JSONObject(jsonObject.getString("result"));
                            String types = result.optString("type");
                            // Codes must match whole items. Example: "1,6" turns on Facebook and
                            // Google and turns off Twitter and LINE. "16" matches neither, and "
                            // 6" with a space does not match 6.
                            List<String> list = Arrays.asList(types.split(","));
                            Constant.haveFacebook = list.contains("1");
                            Constant.haveTwitter = list.contains("2");
                            Constant.haveLine = list.contains("3");
                            // Every successful reply overwrites all four flags, so a code missing
                            // from a later reply switches that platform off.
                            Constant.haveGoogle = list.contains("6");
                            Constant.LINEAPPID = result.optString("line_appid");
                            // Set after the flags, so code that waits on it sees them already
                            // filled.
                            Constant.HaveRequested = true;
                            noticeResult(83, types);
                        } else {
                            String msg = "";
                            // The server's message wins; only when it is empty is the text looked
                            // up from error_no.
                            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                msg = jsonObject.optString("message");
                            } else {
                                msg = MCErrorCodeUtils.getErrorMsg(errorNo);
                            }
                            MCLog.e(TAG, "msg:" + msg);
                            noticeResult(84, msg);
                        }
                    } catch (Exception e) {
                        // Any exception, including a missing error_no that makes getInt throw, is
                        // reported as 84 with a fixed parse-error text.
                        noticeResult(84, "解析数据异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    MCLog.e(TAG, "onFailure" + e.getExceptionCode() + " msg:" + msg);
                    // The text comes from the XG_Public_Net_Error string resource of the activity
                    // passed to init, so this branch needs init to have run.
                    noticeResult(84, MCApiFactory.getInstance().getContext().getString(MCHInflaterUtils.getIdByName(
                            MCApiFactory.getInstance().getContext(), "string", "XG_Public_Net_Error")));
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            // Sent right away on the calling thread, and no network request is made.
            noticeResult(84, "参数为空");
        }
    }

    private void noticeResult(int msId, Object str) {
        Message msg = new Message();
        // what carries 83 or 84 and obj the text; the handler's looper decides where it is
        // handled.
        msg.what = msId;
        msg.obj = str;
        if (mHandler != null)
            mHandler.sendMessage(msg);
    }
}
