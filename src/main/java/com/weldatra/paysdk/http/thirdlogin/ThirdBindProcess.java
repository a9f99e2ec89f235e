/*
 * Builds the request body for binding a third-party account (Google, LINE, Twitter or Facebook) to
 * the signed-in user and posts it to the platform bind URL. The caller sets the public fields,
 * thirdLoginType and userID, and then calls post(Handler). getParamStr combines those fields with
 * the game app id, the current user id and the language code. ThirdBindRequest then sends the body
 * and reports the outcome to the handler.
 */
package com.weldatra.paysdk.http.thirdlogin;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;
import com.weldatra.paysdk.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ThirdBindProcess {
	private static final String TAG = "ThirdLoginProcess";
	
	
	public boolean checkBind;
	
	//统一用户唯一标识
	public String userID;
	
	/**
	 * 第三方登录 Token
	 */
	public String accessToken;
	
	
	/*
	 * qq openid
	 * */
	public String qqopenid;

	
	/**
	 * 第三方登录类型：6、7、8、16，分别对应上传的 type 1、2、3、6
	 * */
	public int thirdLoginType;

	/**
	 * Puts appid, user_id and lang into the map every time, then maps thirdLoginType to the
	 * server's type code. For example, thirdLoginType 8 with userID "abc" adds type "3" and
	 * union_id "abc". Any value other than 6, 7, 8 or 16 adds neither type nor union_id.
	 */
	private String getParamStr(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("appid", ChannelAndGameInfo.getInstance().getGameAppId());
		map.put("user_id", PersonalCenterModel.getInstance().getUserId());
		
		map.put("lang",String.valueOf(Constant.languageCode));
		
		switch (thirdLoginType) {
		case 16:
			//Google登录
			map.put("type", "6");
			// union_id is left out when userID is null or empty, so the request still goes out
			// with only the type.
			if (!TextUtils.isEmpty(userID))
			{
				map.put("union_id", userID);
			}
			break;
		case 8:
			//LINE登录
			map.put("type", "3");
			if (!TextUtils.isEmpty(userID))
			{
				map.put("union_id", userID);
			}
			break;
		case 7:
			//Twitter登录
			map.put("type", "2");
			if (!TextUtils.isEmpty(userID))
			{
				map.put("union_id", userID);
			}
			break;
		case 6:
			//Facebook登录
			map.put("type", "1");
			if (!TextUtils.isEmpty(userID))
			{
				map.put("union_id", userID);
			}
			
			break;
		default:
			break;
		}
		
		
		MCLog.w(TAG,"fun#getParamStr params:"+map.toString());
		return RequestParamUtil.getRequestParamString(map);
	}
	
	
	/**
	 * The body is built on each call, so fields changed between calls are sent as they stand at
	 * call time.
	 */
	public void post(Handler handler)
	{
		RequestParams requestParam = new RequestParams();	
		
		try {
			// StringEntity encodes the body as UTF-8; if that throws, the request is
			// dropped instead of being sent with a partial body.
			requestParam.setBodyEntity(new StringEntity(getParamStr().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			MCLog.e(TAG,"fun#post UnsupportedEncodingException:"+e);
			// Nulling the params makes the check below skip the send, so the handler receives no
			// message on this path.
			requestParam = null;
		}
		
		// A null handler also means no request is made at all, not just that no reply is
		// delivered.
		if (handler != null && requestParam != null) {
			 // Each post uses a new ThirdBindRequest, so no request state is shared between calls.
			 new ThirdBindRequest(handler).post(MCHConstant.getInstance().getPlatformUserBindUrl(),requestParam);
		}
		else {
			MCLog.e(TAG,"fun#post handler is null or url is null");
		}
	}
}
