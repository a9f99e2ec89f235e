/*
 * Asks the server for game information by posting the current game's app id and leaving the reply
 * to a GameInfoRequest bound to the caller's Handler. post builds a one-entry parameter map, turns
 * it into a request string with RequestParamUtil, wraps that as a UTF-8 body and posts it to the
 * configured game-info URL. Each failure is logged and ends the call early.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.GameInfoRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class GameInfoProcess {

    private static final String TAG = "GameInfoProcess";

    /**
     * 获取游戏信息请求处理post请求
     * @param aHandler
     */
    public void post(Handler aHandler) {
        // Checked first because the handler is passed both to RequestParamUtil and to the request
        // below.
        if (null == aHandler) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // 添加参数
        paramMap.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
        String params = RequestParamUtil.getRequestParamString(paramMap);
        // Called before the empty-string check, so the handler is given the raw map even when no
        // request ends up being sent.
        RequestParamUtil.sendCallbackRequestParamOriginalString(paramMap, aHandler);
        if (TextUtils.isEmpty(params)) {
            MCLog.e(TAG, "fun#post param is null");
            return;
        }

        RequestParams requestParams = new RequestParams();
        MCLog.w(TAG, "fun#post postSign:" + paramMap.toString());
        try {
            requestParams.setBodyEntity(new StringEntity(params
                    .toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Setting null routes the encoding failure into the single null check that follows.
            requestParams = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (null == requestParams) {
            MCLog.e(TAG, "fun#post RequestParams is null");
            return;
        }
        // The request object is created per call and reports the server reply through aHandler.
        GameInfoRequest request = new GameInfoRequest(aHandler);
        request.post(MCHConstant.getInstance().getGameInfoUrl(), requestParams);
    }
}
