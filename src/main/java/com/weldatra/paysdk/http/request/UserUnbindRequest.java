/*
 * Asks the server to unbind a third-party account and, on success, clears the matching static bind
 * flag on Constant, the same flags GetBindListRequest fills. Before sending, post attaches the
 * cookie store saved in VerifyCodeCookisStore when one exists, so the request carries those
 * cookies. The handler receives code 131 with an empty text on success and code 132 with an error
 * text on any failure, all through noticeResult.
 */
package com.weldatra.paysdk.http.request;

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
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.VerifyCodeCookisStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑接口
 */
public class UserUnbindRequest {

    private final static String TAG = "UserUnbindThirdAccountRequest";

    Handler mHandler;

    HttpUtils http = new HttpUtils();


    /**
     * With a null handler mHandler stays null and noticeResult silently drops every result.
     */
    public UserUnbindRequest(Handler handler) {
        if (handler != null)
            mHandler = handler;
    }

    public void post(String url, RequestParams params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            MCLog.e(TAG, "fun#post url = " + url);
            //携带已保存的cookies
            if (VerifyCodeCookisStore.cookieStore != null) {
                http.configCookieStore(VerifyCodeCookisStore.cookieStore);
                MCLog.e(TAG, "fun#post cookieStore not null");
            } else {
                MCLog.e(TAG, "fun#post cookieStore is null");
            }
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        int errorNo = jsonObject.getInt("error_no");
                        if (errorNo == 0) {//解绑成功，按返回的类型清除对应绑定状态
                            // "result" must be a JSON object given as text; otherwise parsing
                            // throws and the catch reports code 132 even though the server
                            // returned error_no 0.
                            JSONObject type = new JSONObject(jsonObject.getString("result"));
                            if (type.has("type")) {
                                // Maps the returned type to one flag: "1" Facebook, "2" Twitter,
                                // "3" Line, "6" Google; any other type, or no "type" key, changes
                                // no flag.
                                switch (type.getString("type")) {
                                    case "1":
                                        Constant.isBindFacebook = false;
                                        break;
                                    case "2":
                                        Constant.isBindTwitter = false;
                                        break;
                                    case "3":
                                        Constant.isBindLine = false;
                                        break;
                                    case "6":
                                        Constant.isBindGoogle = false;
                                        break;
                                }
                            }

                            // Success is reported whatever type came back, with an empty string as
                            // obj rather than null.
                            noticeResult(131, "");
                        } else {
                            String msg = "";
                            // The server message is used when non-empty; otherwise
                            // MCErrorCodeUtils supplies the text for the code.
                            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                msg = jsonObject.optString("message");
                            } else {
                                msg = MCErrorCodeUtils.getErrorMsg(errorNo);
                            }
                            MCLog.e(TAG, "msg:" + msg);
                            noticeResult(132, msg);
                        }

                    } catch (JSONException e) {
                        noticeResult(132, "解析数据异常");
                    } catch (Exception e) {
                        noticeResult(132, "解析数据异常");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    MCLog.e(TAG, "   onFailure" + msg + "ExceptionCode" + e.getExceptionCode());
                    // The network-failure text is the string resource looked up by name via
                    // MCHInflaterUtils in the context MCApiFactory holds.
                    noticeResult(132, String.format(MCApiFactory.getInstance().getContext()
                            .getString(MCHInflaterUtils.getIdByName(MCApiFactory.getInstance()
                                    .getContext(), "string", "XG_Public_Net_Error"))));
                }
            });
        } else {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(132, "参数异常");
        }
    }

    private void noticeResult(int msId, Object str) {
        Message msg = new Message();
        msg.what = msId;
        msg.obj = str;
        if (mHandler != null)
            mHandler.sendMessage(msg);

    }
}
