package com.weldatra.paysdk.config;

import com.weldatra.paysdk.utils.TextUtils;

/**
 * 平台接口地址，均基于 init 传入的服务器地址
 */
public class MCHConstant {

    private static MCHConstant instance;

    private String serverUrl = "";

    public static synchronized MCHConstant getInstance() {
        if (instance == null) {
            instance = new MCHConstant();
        }
        return instance;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** 未设置服务器地址时为空 */
    private String url(String path) {
        // TextUtils here is the SDK's own utility class, not Android's.
        return TextUtils.isEmpty(serverUrl) ? "" : serverUrl + path;
    }

    public String getThirdLoginUrl() {
        return url("/sdk/user/third_login");
    }

    public String getThirdLoginTypeUrl() {
        return url("/sdk/game/login_type");
    }

    public String getGameInfoUrl() {
        return url("/sdk/game/info");
    }

    public String getUpdateUserInfoUrl() {
        return url("/sdk/user/update_info");
    }

    public String getUploadRoleUrl() {
        return url("/sdk/user/role");
    }

    public String getBindList() {
        return url("/sdk/user/bind_list");
    }

    public String getPlatformUserBindUrl() {
        return url("/sdk/user/bind");
    }

    public String getUserUnBindThirdAccount() {
        return url("/sdk/user/unbind");
    }

    /** "1" 订阅商品 */
    public String getPayGooglePay(String isSubscription) {
        // Only exact "1" selects the subscription endpoints; any other value, including null,
        // selects the in-app ones.
        return "1".equals(isSubscription) ? url("/sdk/pay/google_subs_order") : url("/sdk/pay/google_order");
    }

    public String getGooglePayCall(String isSubscription) {
        return "1".equals(isSubscription) ? url("/sdk/pay/google_subs_notify") : url("/sdk/pay/google_notify");
    }
}
