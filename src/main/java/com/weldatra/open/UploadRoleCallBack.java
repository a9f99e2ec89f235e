/*
 * Callback a role upload uses to hand back its single result string.
 */
package com.weldatra.open;

public interface UploadRoleCallBack {
	void onUploadComplete(String result);
}
