/*
 * Callback that receives a GPUserCenterResult from a user-center request.
 */
package com.weldatra.open;

public interface IGPUserCenterCallback {
	void callback(GPUserCenterResult result);
}
