/*
 * Runs a third-party login: the caller fills isBindAccount, userID and thirdLoginType, then calls
 * post with a Handler. post builds a parameter map and hands its JSON text to the Handler as
 * message 7. It then sends the same text as a UTF-8 body through ThirdLoginRequest to the
 * configured third-login URL. The Handler therefore gets the raw parameters first and the 258/259
 * login result later.
 */
package com.weldatra.paysdk.http.thirdlogin;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;
import com.weldatra.paysdk.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 第三方登录：按平台的用户唯一标识登录，没有账号时由服务器创建
 */
public class ThirdLoginProcess {
	private static final String TAG = "ThirdLoginProcess";

	/**
	 * Sent as is_bind "1" when true and "0" when false.
	 */
	public boolean isBindAccount;

	//统一用户唯一标识
	public String userID;

	/**
	 * 第三方登录类型：6、7、8、16，分别对应上传的 type 1、2、3、6
	 * */
	public int thirdLoginType;

	/**
	 * Example: thirdLoginType 7 with userID "777" adds type "2" and union_id "777". An unmapped
	 * type such as 9 adds neither key, even if userID is set.
	 */
	private Map<String, Object> getParamMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
		map.put("lang", String.valueOf(Constant.languageCode));
		// The device id is taken from the SDK-wide context held by MCApiFactory.
		map.put("device", MCApiFactory.getInstance().getDeviceID(MCApiFactory.getInstance().getContext()));
		map.put("is_bind", isBindAccount ? "1" : "0");
		String type = null;
		switch (thirdLoginType) {
		case 6:
			type = "1";
			break;
		case 7:
			type = "2";
			break;
		case 8:
			type = "3";
			break;
		case 16:
			type = "6";
			break;
		default:
			break;
		}
		if (type != null) {
			map.put("type", type);
			// Uses the SDK's own TextUtils; a null or "" userID omits union_id entirely rather
			// than sending an empty value.
			if (!TextUtils.isEmpty(userID)) {
				map.put("union_id", userID);
			}
		}
		return map;
	}

	public void post(Handler handler) {
		Map<String, Object> map = getParamMap();
		MCLog.w(TAG, "fun#getParamStr params:" + map.toString());
		// Does nothing when handler is null, so the raw-parameter message is skipped in that case.
		RequestParamUtil.sendCallbackRequestParamOriginalString(map, handler);
		RequestParams requestParam = new RequestParams();
		try {
			// The body is the JSON object text, not form fields. On an encoding failure
			// requestParam is cleared so the check below sends nothing.
			requestParam.setBodyEntity(new StringEntity(RequestParamUtil.getRequestParamString(map), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
			requestParam = null;
		}
		// A null handler stops the request entirely, so no login is attempted without a receiver
		// for the result.
		if (handler != null && requestParam != null) {
			new ThirdLoginRequest(handler).post(MCHConstant.getInstance().getThirdLoginUrl(), requestParam);
		} else {
			MCLog.e(TAG, "fun#post handler is null or url is null");
		}
	}
}
