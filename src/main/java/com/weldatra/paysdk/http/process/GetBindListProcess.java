/*
 * Fetches the list of bound third-party accounts for the logged-in user. post puts the game's app
 * id and the user id into a map, converts it with RequestParamUtil, sets it as a UTF-8 body and
 * posts it to the bind-list URL through a GetBindListRequest tied to the caller's Handler.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.GetBindListRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class GetBindListProcess {

    private static final String TAG = "GetBindThirdAccountListProcess";

    public void post(Handler aHandler) {
        // xUtils参数
        RequestParams params = new RequestParams();
        try {

            Map<String, Object> parammap = new HashMap<String, Object>();

            parammap.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
            parammap.put("user_id", PersonalCenterModel.getInstance().getUserId());
            MCLog.e(TAG, "fun#ptb_pay params:" + parammap.toString());

            String jsonParam = RequestParamUtil.getRequestParamString(parammap);
            // Runs before the handler null check below, so a null handler still reaches this call.
            RequestParamUtil.sendCallbackRequestParamOriginalString(parammap, aHandler);
            // xUtils参数转换
            StringEntity entity = new StringEntity(jsonParam, "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            MCLog.e(TAG, "fun#noticeGameServerPayResult UnsupportedEncodingException:" + e);
            e.printStackTrace();
            // Nulled so the combined check below stops the request when encoding fails.
            params = null;
        }
        // One check covers both a missing handler and a failed body; either way nothing is posted.
        if ((null == aHandler) || (null == params)) {
            MCLog.e(TAG, "fun#post handler is null or url is null");
            return;
        }
        String url = MCHConstant.getInstance().getBindList();
        GetBindListRequest request = new GetBindListRequest(aHandler);
        request.post(url, params);
    }
}
