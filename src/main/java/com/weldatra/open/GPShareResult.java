/*
 * Plain holder for a share outcome: a numeric result code and a share type.
 */
package com.weldatra.open;

public class GPShareResult {
	public int mResultCode;
	public String mShareType;
}
