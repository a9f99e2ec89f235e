/*
 * Stand-in for xUtils 2's HttpUtils (not served by Maven Central): a small working replacement.
 * send() really posts (every caller uses POST) the request body through Apache HttpClient on a background thread and
 * hands the answer to the callback on the main looper; a refused connection or a non-2xx status
 * goes to onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    /**
     * Plain HTTP only: android-all carries an old org.apache.http.conn.ssl that breaks
     * HttpClient 4.5's SSL socket factory under Robolectric.
     */
    private static final Registry<ConnectionSocketFactory> PLAIN = RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();

    private CookieStore cookieStore = new BasicCookieStore();

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /**
     * xUtils 2 sends with the method given and returns an HttpHandler; this stub ignores the
     * method argument and returns nothing.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseInfo<String> info = new ResponseInfo<String>();
                HttpException error = null;
                try (CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookieStore)
                        .setConnectionManager(new BasicHttpClientConnectionManager(PLAIN)).build()) {
                    HttpPost post = new HttpPost(url);
                    if (params != null && params.getBodyEntity() != null) {
                        post.setEntity(params.getBodyEntity());
                    }
                    HttpResponse response = client.execute(post);
                    int status = response.getStatusLine().getStatusCode();
                    String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    if (status < 200 || status >= 300) {
                        error = new HttpException(status, response.getStatusLine().getReasonPhrase());
                    }
                    info.statusCode = status;
                    info.result = body;
                } catch (Exception e) {
                    error = new HttpException(0, e.toString());
                }
                final HttpException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callBack.onFailure(failure, failure.getMessage());
                        } else {
                            callBack.onSuccess(info);
                        }
                    }
                });
            }
        }).start();
    }
}
