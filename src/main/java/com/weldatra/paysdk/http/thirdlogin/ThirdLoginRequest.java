/*
 * Posts a third-party login and turns the reply into a UserLogin for the Handler. On error_no 0 it
 * sends what 258 with the user id, account, token and server message. Otherwise it sends what 259
 * with an error text. On transport failure the Handler gets the localized XG_Public_Net_Error
 * string from the SDK-wide context, and the server's text is only logged.
 */
package com.weldatra.paysdk.http.thirdlogin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.entity.UserLogin;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONObject;

/**
 * 第三方登录接口：成功发送 258（UserLogin），失败发送 259（错误文字）
 */
public class ThirdLoginRequest {
	private static final String TAG = "ThirdLoginRequest";

	HttpUtils http = new HttpUtils();
	Handler mHandler;

	/**
	 * A null Handler leaves mHandler null, so results are computed but never delivered.
	 */
	public ThirdLoginRequest(Handler mHandler) {
		if (mHandler != null) {
			this.mHandler = mHandler;
		}
	}

	public void post(String url, RequestParams params) {
		// Missing URL or params yields what 259 "参数为空" synchronously and returns before any
		// network call.
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(259, "参数为空");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> bean) {
				try {
					JSONObject jsonObject = new JSONObject(bean.result);
					int status = jsonObject.getInt("error_no");
					if (status == 0) {
						// getString converts an object value to its JSON text, so "result" may
						// arrive as an object or as a string holding JSON; both are reparsed here.
						JSONObject result = new JSONObject(jsonObject.getString("result"));
						UserLogin userLogin = new UserLogin();
						// user_id is mandatory: getString throws when it is absent, which ends in
						// what 259 with the parse-error text. account and token default to "".
						userLogin.setUserId(result.getString("user_id"));
						userLogin.setAccount(result.optString("account"));
						userLogin.setToken(result.optString("token"));
						// The message comes from the outer reply, not from "result".
						userLogin.setMsg(jsonObject.optString("message"));
						noticeResult(258, userLogin);
					} else {
						String msg = "";
						// The server text is preferred; an empty one is replaced by the local text
						// for the status code.
						if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
							msg = jsonObject.optString("message");
						} else {
							msg = MCErrorCodeUtils.getErrorMsg(status);
						}
						MCLog.e(TAG, "msg:" + msg);
						noticeResult(259, msg);
					}
				} catch (Exception e) {
					noticeResult(259, "解析数据异常");
				}
			}

			@Override
			public void onFailure(HttpException e, String arg1) {
				MCLog.e(TAG, "onFailure code =" + e.getExceptionCode() + " message =" + arg1);
				// Always uses the MCApiFactory context, so that context must be set before a
				// failure can be reported.
				noticeResult(259, MCApiFactory.getInstance().getContext().getString(MCHInflaterUtils.getIdByName(
						MCApiFactory.getInstance().getContext(), "string", "XG_Public_Net_Error")));
			}
		});
	}

	/**
	 * obj is a UserLogin for 258 and a String for 259.
	 */
	private void noticeResult(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
