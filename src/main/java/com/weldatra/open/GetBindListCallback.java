/*
 * Callback reporting the outcome of fetching the bind list, as an int status and a message.
 */
package com.weldatra.open;

public interface GetBindListCallback {
	void getBindList(int isSuccess,String msg);
}
