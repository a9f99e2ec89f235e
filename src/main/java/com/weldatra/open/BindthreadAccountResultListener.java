package com.weldatra.open;

/**
 * Receives bind and unbind outcomes; positive codes mean success, negative codes mean failure.
 */
public interface BindthreadAccountResultListener {
	void BindResult(int code, String msg); // code  1 ：绑定成功  2：解绑成功  -1：绑定失败  -2：解绑失败
}
