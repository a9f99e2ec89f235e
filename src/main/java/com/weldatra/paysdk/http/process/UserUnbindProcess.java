/*
 * Asks the server to unbind a third-party account from the logged-in user. Callers set the public
 * thirdLoginType and userID fields, then call post; getParamStr turns the login type into the
 * server's type code, adds app id, user id and language, and produces the request string that post
 * wraps as a UTF-8 body. The request goes to the unbind URL through a UserUnbindRequest tied to
 * the caller's Handler.
 */
package com.weldatra.paysdk.http.process;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.UserUnbindRequest;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;
import com.weldatra.paysdk.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UserUnbindProcess {

    private static final String TAG = "UserUnbindThirdAccountProcess";

    /**
     * Selects the type code sent in getParamStr; only 6, 7, 8 and 16 produce one.
     */
    public int thirdLoginType;

    /**
     * Sent as union_id only when not empty.
     */
    public String userID;

    public String wxCode;

    public String qqopenid;

    public String accessToken;

    /**
     * Builds the map fresh on each call, so it reflects field values at the moment post runs.
     */
    private String getParamStr(){
        Map<String, Object> parammap = new HashMap<String, Object>();

        parammap.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
        parammap.put("user_id", PersonalCenterModel.getInstance().getUserId());
        parammap.put("lang", String.valueOf(Constant.languageCode));

        // Mapping is 6 to "1", 7 to "2", 8 to "3" and 16 to "6"; for example type 8 with userID
        // "abc" sends type "3" and union_id "abc".
        switch (thirdLoginType) {
            case 7:
                parammap.put("type", "2");
                if (!TextUtils.isEmpty(userID)) {
                    parammap.put("union_id", userID);
                }
                break;
            case 8:
                parammap.put("type", "3");
                if (!TextUtils.isEmpty(userID)) {
                    parammap.put("union_id", userID);
                }
                break;
            case 16:
                parammap.put("type", "6");
                if (!TextUtils.isEmpty(userID)) {
                    parammap.put("union_id", userID);
                }
                break;
            case 6:
                parammap.put("type", "1");
                if (!TextUtils.isEmpty(userID)) {
                    parammap.put("union_id", userID);
                }
                break;
            // Any other login type sends no type and no union_id, only app id, user id and
            // language.
            default:
                break;
        }
        MCLog.e(TAG, "fun#ptb_pay params:" + parammap.toString());

        return RequestParamUtil.getRequestParamString(parammap);
    }

    public void post(Handler aHandler) {
        RequestParams params = new RequestParams();
        try {
            // The parameter string is built here, before the handler check, so it is produced even
            // when post later stops.
            params.setBodyEntity(new StringEntity(getParamStr(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            MCLog.e(TAG, "fun#noticeGameServerPayResult UnsupportedEncodingException:" + e);
            params = null;
        }
        // Stops when the handler is missing or the body failed to encode.
        if ((null == aHandler) || (null == params)) {
            MCLog.e(TAG, "fun#post handler is null or url is null");
            return;
        }
        String url = MCHConstant.getInstance().getUserUnBindThirdAccount();
        UserUnbindRequest request = new UserUnbindRequest(aHandler);
        request.post(url, params);
    }
}
