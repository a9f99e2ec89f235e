/*
 * Observer that receives a GPShareResult when a share operation finishes.
 */
package com.weldatra.open;

public interface IGPShareObsv {
	void onFinish(GPShareResult result);
}
