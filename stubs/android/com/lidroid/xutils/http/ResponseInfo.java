/* Stand-in for xUtils 2's ResponseInfo: the answer's status and body. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public int statusCode;
    public T result;
}
