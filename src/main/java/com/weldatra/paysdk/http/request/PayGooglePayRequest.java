/*
 * Requests the data needed to start a Google in-app purchase and hands it to a Handler. With
 * error_no 0 the "result" object is unpacked into a PayGooglePayEntity holding the pay key and
 * order id, sent as code 133. Every other outcome, including bad input, parse errors and network
 * failure, sends code 134 with a text. All messages pass through noticeResult, which drops them
 * when no handler was set.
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
import com.weldatra.paysdk.entity.PayGooglePayEntity;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取google内购
 */
public class PayGooglePayRequest {

    private final String TAG = "PayGooglePayRequest";


    Handler mHandler;

    HttpUtils http = new HttpUtils();


    public PayGooglePayRequest(Handler handler) {
        if (handler != null)
            mHandler = handler;
    }

    public void post(String url, RequestParams params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.e(TAG, "fun#post url = " + url);
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    // Built before parsing, but it only leaves this method on the success path,
                    // after both fields are filled.
                    PayGooglePayEntity entity = new PayGooglePayEntity();
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int errorNo = jsonObject.getInt("error_no");
                        if (errorNo == 0) {//返回结果
                            // "result" is re-parsed from its string form, so it has to be a JSON
                            // object; anything else throws and becomes code 134.
                            JSONObject payParams = new JSONObject(jsonObject.getString("result"));

                            // getString throws when either key is missing, so code 133 is only
                            // sent with both values present; a reply lacking "order_id" ends as
                            // code 134 with the parsing-error text.
                            entity.setGoogleKey(payParams.getString("google_pay_key"));
                            entity.setOrderId(payParams.getString("order_id"));
                            noticeResult(133, entity);
                        } else {
                            String msg = "";
                            // A non-empty server message is used as is; otherwise MCErrorCodeUtils
                            // maps the numeric code to a text.
                            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                msg = jsonObject.optString("message");
                            } else {
                                msg = MCErrorCodeUtils.getErrorMsg(errorNo);
                            }
                            MCLog.e(TAG, "msg:" + msg);
                            noticeResult(134, msg);
                        }

                    } catch (JSONException e) {
                        noticeResult(134, "解析数据异常");
                    } catch (Exception e) {
                        noticeResult(134, "解析数据异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    MCLog.e(TAG, "[onFailure] ExceptionCode:" + e.getExceptionCode());
                    MCLog.e(TAG, "onFailure" + msg);
                    // The failure text comes from the string resource found by name through
                    // MCHInflaterUtils and the context MCApiFactory holds.
                    noticeResult(134, String.format(MCApiFactory.getInstance().getContext()
                            .getString(MCHInflaterUtils.getIdByName(MCApiFactory.getInstance()
                                    .getContext(), "string", "XG_Public_Net_Error"))));
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(134, "参数异常");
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
