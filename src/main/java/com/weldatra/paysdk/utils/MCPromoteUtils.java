/*
 * Reads the classpath resource /META-INF/mch.properties once in the constructor, parses its
 * contents as JSON, and exposes the promote id, promote account and source version through
 * getters. Any failure to read or parse leaves the defaults "0", "自然注册" and 0.
 */
package com.weldatra.paysdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/** 
* 读取 META-INF/mch.properties，返回推广号、推广账号及游戏版本
*/

public class MCPromoteUtils {
	private String promote_id = "0";
	private String promote_name = "自然注册";
	private int promote_game_version = 0;
	
	public MCPromoteUtils() {
		super();
		String str = getStr();
		// An empty string, which getStr returns on any read failure, skips parsing and keeps the
		// field defaults.
		if (!android.text.TextUtils.isEmpty(str)) {
			initJson(str);
		}
	}
	
	private void initJson(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			
			// getString and getInt throw when a key is missing or getInt meets a non-numeric
			// value. The catch then resets all three fields, so values already read from earlier
			// keys are dropped as well.
			promote_id = jsonObject.getString("promote_id");
			promote_name = jsonObject.getString("promote_account");
			promote_game_version = jsonObject.getInt("source_version");
			
		} catch (JSONException e) {
			MCLog.e("MCPromoteUtils Exception",e.toString());
			promote_id = "0";
			promote_name = "自然注册";
			promote_game_version = 0;
		}
	}
	
	private String getStr() {
		StringBuilder str = new StringBuilder();
		// getResourceAsStream returns null when the resource is absent. The reader then throws,
		// the broad catch handles it, and the method returns "".
		InputStream is = getClass().getResourceAsStream("/META-INF/mch.properties");
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			//读取每一行数据
			String line = null;
			while( (line = br.readLine()) != null ){
				// A newline is added after each line, so multi-line JSON stays parseable as one
				// string.
				str.append(line + "\n");
			}
			//转换为String类型输出
			return str.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			 // This finally block runs after the early return as well, closing the stream on both
			 // the success path and the failure path.
			 if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	
	public String getPromoteId() {
		return promote_id;
	}
	
	public String getPromoteAccount() {
		return promote_name;
	}

	public int getPromote_game_version() {
		return promote_game_version;
	}

}
