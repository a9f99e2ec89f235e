/*
 * Sends one change to the user's info: appid, the current user id, a code naming the item, and the
 * new value. Both setters must be called before post, because unset fields are sent as null. The
 * body is built the same way as the other requests and handed to UpdateNikeNameRequest with the
 * given handler.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.UpdateNikeNameRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 修改用户信息：code 为要修改的项（如 nickname）
 */
public class UpdateNikeNameProcess {

    private static final String TAG = "UpdateNikeNameProcess";

    private String nikeName;
    private String code;

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void post(Handler aHandler) {
        if (null == aHandler) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
        // Before any login this is "", taken from PersonalCenterModel.
        paramMap.put("user_id", PersonalCenterModel.getInstance().getUserId());
        paramMap.put("code", code);
        // The new value always travels under "value", whatever item code names.
        paramMap.put("value", nikeName);
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(RequestParamUtil.getRequestParamString(paramMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
            return;
        }
        new UpdateNikeNameRequest(aHandler).post(MCHConstant.getInstance().getUpdateUserInfoUrl(), requestParams);
    }
}
