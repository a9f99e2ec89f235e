/*
 * Reports a completed Google Play purchase to the server for verification. Callers set the
 * purchase data and signature first, then call post, which merges them with the app id, language,
 * a fixed USD currency and the current order's price, and posts the result as a UTF-8 body. The
 * target URL depends on whether the current order is a subscription, and the reply goes to a
 * GooglePayCallRequest bound to the caller's Handler.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.ApiCallback;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.GooglePayCallRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求与服务器的交互，有返回结果。
 *
 */
public class GooglePayCallProcess {
    private static final String TAG = "GooglePayCallProcess";

    /**
     * Purchase JSON as received from the purchase flow; parsed in post and also sent unchanged.
     */
    private String purchase_data;
    private String purchase_sign;

    public void setPurchaseData(String purchase_data) {
        this.purchase_data = purchase_data;
    }

    public void setPurchaseSign(String purchase_sign) {
        this.purchase_sign = purchase_sign;
    }

    public void post(Handler aHandler) {
        Map<String, Object> paramMap = new HashMap<String, Object>();

        // 添加参数
        paramMap.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
        paramMap.put("lang", String.valueOf(Constant.languageCode));
        // Currency is fixed here; the amount comes from the order's getPriceFen value whatever the
        // purchase currency was.
        paramMap.put("pay_currency", "USD");
        paramMap.put("pay_amount", ApiCallback.order().getPriceFen());

        try {
            // If purchase_data is not a JSON object, the four extracted fields are simply left out
            // and the raw data and signature below are still sent.
            JSONObject jsonObject = new JSONObject(purchase_data);
            // optString yields an empty string when a key is absent, so each of these four keys is
            // present after a successful parse.
            paramMap.put("purchaseToken", jsonObject.optString("purchaseToken"));
            paramMap.put("packageName", jsonObject.optString("packageName"));
            paramMap.put("productId", jsonObject.optString("productId"));
            paramMap.put("developerPayload", jsonObject.optString("developerPayload"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramMap.put("purchase_data", purchase_data);
        paramMap.put("purchase_sign", purchase_sign);

        String params = RequestParamUtil.getRequestParamString(paramMap);
        RequestParams requestParams = new RequestParams();
        MCLog.e(TAG, "fun#post postSign:" + paramMap.toString());
        try {
            requestParams.setBodyEntity(new StringEntity(params.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            requestParams = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        // The handler is only checked after the map and body are built, so a null handler still
        // costs that work but no request is posted.
        if ((null == aHandler) || (null == requestParams)) {
            MCLog.e(TAG, "fun#post handler is null or url is null");
            return;
        }
        GooglePayCallRequest request = new GooglePayCallRequest(aHandler);
        // getIsSubscription decides which verification endpoint receives the call.
        request.post(MCHConstant.getInstance().getGooglePayCall(ApiCallback.order().getIsSubscription()), requestParams);
    }
}
