/*
 * Builds the login-type request. The appid from ChannelAndGameInfo is serialized by
 * RequestParamUtil into a UTF-8 string body and handed, with the endpoint URL, to
 * ThirdLoginTypeRequest, which reports to the given handler. A null handler stops everything
 * before any request is made.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.ThirdLoginTypeRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 获取游戏开启的第三方登录方式
 */
public class ThirdLoginTypeProcess {

    private static final String TAG = "ThirdLoginTypeProcess";

    public void post(Handler aHandler) {
        if (null == aHandler) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // init must have set the app id first; otherwise null goes into the body.
        paramMap.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(RequestParamUtil.getRequestParamString(paramMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
            // On this path the handler never receives a message.
            return;
        }
        new ThirdLoginTypeRequest(aHandler).post(MCHConstant.getInstance().getThirdLoginTypeUrl(), requestParams);
    }
}
