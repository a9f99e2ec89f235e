/*
 * Reports the player's game server and role to the server. Callers fill the six role fields
 * through the setters, then call post, which adds the app id, user id, device id, android platform
 * tag and language code, converts the map with RequestParamUtil and posts it as a UTF-8 body to
 * the upload-role URL. Any setter not called leaves its key mapped to null in the map, and every
 * early exit is only logged.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.UploadRoleRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 请求与服务器的交互，有返回结果。
  *
 */
public class UploadRoleProcess {

    private static final String TAG = "UploadRoleProcess";

    /**
     * Server and role values are held until post reads them, so they must be set before post.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVip;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void post(Handler aHandler) {
        // Returning here skips building the map, device lookup and all RequestParamUtil calls.
        if (null == aHandler) {
            MCLog.e(TAG, "fun#post handler is null");
            return;
        }

        Map<String, Object> paramsmap = new HashMap<String, Object>();
        paramsmap.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
        paramsmap.put("user_id", PersonalCenterModel.getInstance().getUserId());
        paramsmap.put("platform", "android");
        // Device id uses the factory's stored Context, which must already be set.
        paramsmap.put("device", MCApiFactory.getInstance().getDeviceID(MCApiFactory.getInstance().getContext()));
        paramsmap.put("server_id", serverId);
        paramsmap.put("server_name", serverName);
        paramsmap.put("role_id", roleId);
        paramsmap.put("role_name",  roleName);
        // Keys vip and level are filled from roleVip and roleLevel, in that order.
        paramsmap.put("vip",roleVip);
        paramsmap.put("level", roleLevel);
        paramsmap.put("lang", String.valueOf(Constant.languageCode));

        String params = RequestParamUtil.getRequestParamString(paramsmap);
        // Runs before the empty-string check, so the handler gets the raw map even when nothing is
        // sent.
        RequestParamUtil.sendCallbackRequestParamOriginalString(paramsmap, aHandler);
        if (TextUtils.isEmpty(params)) {
            MCLog.e(TAG, "fun#post param is null");
            return;
        }

        RequestParams requestParams = new RequestParams();

        MCLog.w(TAG, "fun#post postSign:" + paramsmap.toString());
        try {
            requestParams.setBodyEntity(new StringEntity(params.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Nulled so the single check below ends the call on an encoding failure.
            requestParams = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (null == requestParams) {
            MCLog.e(TAG, "fun#post RequestParams is null");
            return;
        }
        // The second constructor argument is passed as null; the reply goes through aHandler.
        UploadRoleRequest request = new UploadRoleRequest(aHandler, null);
        request.post(MCHConstant.getInstance().getUploadRoleUrl(), requestParams);
    }
}
