/*
 * Creates a Google Play order on the server before the purchase starts. post reads every order
 * detail from ApiCallback.order() (product, price, extend info, server and role data), adds the
 * app id, user id, device id, a fixed android platform tag and the language code, then turns the
 * map into a request string with RequestParamUtil. That string is posted as a UTF-8 body to the
 * order URL, which is picked by the order's subscription flag; a PayGooglePayRequest built with
 * the caller's Handler handles the reply.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.ApiCallback;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.PayGooglePayRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class PayGooglePayProcess {

    private static final String TAG = "PayGooglePayProcess";

    private String goodsPrice;
    private String roleName;

    private String serverName;

    private String extend;

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Google支付下单请求处理post请求
     *
     * @param aHandler
     */
    public void post(Handler aHandler) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // 添加参数
        paramMap.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
        paramMap.put("user_id", PersonalCenterModel.getInstance().getUserId());
        paramMap.put("product_id", ApiCallback.order().getProductID());
        // Price is taken from the order's getPriceFen value, the same getter the purchase report
        // uses for pay_amount.
        paramMap.put("price", ApiCallback.order().getPriceFen());
        paramMap.put("extend", ApiCallback.order().getExtendInfo());
        paramMap.put("platform", "android");
        // Device id is derived from the factory's stored Context, so the factory must already hold
        // one when post runs.
        paramMap.put("device", MCApiFactory.getInstance().getDeviceID(MCApiFactory.getInstance().getContext()));
        paramMap.put("server_id", ApiCallback.order().getServerId());
        paramMap.put("server_name", ApiCallback.order().getServerName());
        paramMap.put("role_id", ApiCallback.order().getRoleId());
        paramMap.put("role_name", ApiCallback.order().getRoleName());
        paramMap.put("vip", ApiCallback.order().getRoleVIP());
        paramMap.put("level", ApiCallback.order().getRoleLevel());
        // languageCode is sent as its string form, matching the other requests.
        paramMap.put("lang", String.valueOf(Constant.languageCode));

        String params = RequestParamUtil.getRequestParamString(paramMap);
        // An empty request string means nothing can be sent, so the call ends after logging.
        if (TextUtils.isEmpty(params)) {
            MCLog.e(TAG, "fun#post param is null");
            return;
        }

        RequestParams requestParams = new RequestParams();
        MCLog.w(TAG, "fun#post postSign:" + paramMap.toString());
        try {
            requestParams.setBodyEntity(new StringEntity(params.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Nulled so the check below ends the call when UTF-8 encoding fails.
            requestParams = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (null == requestParams) {
            MCLog.e(TAG, "fun#post RequestParams is null");
            return;
        }

        PayGooglePayRequest request = new PayGooglePayRequest(aHandler);
        // The subscription flag of the current order selects which order endpoint is used.
        request.post(MCHConstant.getInstance().getPayGooglePay(ApiCallback.order().getIsSubscription()), requestParams);
    }
}
