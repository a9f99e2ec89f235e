/*
 * Sends a bind request by POST through xUtils HttpUtils and turns the JSON reply into a message
 * for the caller's Handler. An error_no of 0 produces what 260 with an empty string. Any other
 * outcome produces what 261 with a text taken from the server's message field, from
 * MCErrorCodeUtils, from a fixed parse-error string, or from a network-error string resource.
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
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBindRequest {
	private static final String TAG = "ThirdLoginRequest";
	private boolean isYKLogin = false;
	public void setYKLogin(boolean isYKLogin) {
		this.isYKLogin = isYKLogin;
	}

	String account;
	HttpUtils http = new HttpUtils();
	Handler mHandler;

	/**
	 * When the handler is null, mHandler stays null and noticeResult drops every result.
	 */
	public ThirdBindRequest(Handler mHandler) {
		
		if (mHandler != null) {
			this.mHandler = mHandler;
		}
	}

	public void post(String url, RequestParams params) {
		// On an empty url or null params the method only logs, so the handler never gets 260 or
		// 261 for this call.
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG,"fun#post url is null add params is null");
		} else {
			MCLog.e(TAG,"fun#post url = " + url);
			http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> bean) {
							try {
								JSONObject jsonObject = null;
								jsonObject = new JSONObject(bean.result);
								
								// getInt throws when error_no is missing or not numeric, and the
								// catch below reports that as 261 with the parse-error text.
								int status = jsonObject.getInt("error_no");
								if (status == 0) {
								
									noticeResult(260, "");
								}  else {
									String msg = "";
									// optString returns "" for a missing key. For example, the
									// reply {"error_no":1005} falls back to MCErrorCodeUtils and
									// gives "密码错误".
									if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
										msg = jsonObject.optString("message");
									}else {
										msg = MCErrorCodeUtils.getErrorMsg(status);
									}
									MCLog.e(TAG,"msg:" + msg);
									noticeResult(261, msg);
								}
							} catch (JSONException e) {
								// 解析JSON异常
								noticeResult(261, "解析数据异常");
							} catch (Exception e) {
								// 其他异常
								noticeResult(261, "解析数据异常");
							}

						}
						@Override
						public void onFailure(HttpException e, String arg1) {
							MCLog.e(TAG,"onFailure code =" + e.getExceptionCode() + " message =" + arg1);
							// The network-error text is looked up by resource name through the SDK
							// context, so it follows the app's string resources rather than the
							// server reply.
							noticeResult(261,String.format(MCApiFactory.getInstance().getContext().getString(MCHInflaterUtils.getIdByName(
											MCApiFactory.getInstance().getContext(), "string","XG_Public_Net_Error"))));
						}
					});
		}

	}
	

	/**
	 * Wraps the code and text in a new Message. Sending needs a non-null mHandler, otherwise the
	 * result is discarded.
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
