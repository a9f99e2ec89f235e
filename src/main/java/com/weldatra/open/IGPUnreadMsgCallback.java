/*
 * Callback that receives a GPUnreadMsgResult from an unread-message query.
 */
package com.weldatra.open;

public interface IGPUnreadMsgCallback {
	void callback(GPUnreadMsgResult result);
}
