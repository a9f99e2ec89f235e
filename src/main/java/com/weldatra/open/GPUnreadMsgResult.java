/*
 * Empty result type with no fields or methods.
 */
package com.weldatra.open;

public class GPUnreadMsgResult {
}
