/*
 * Checks the answer rules shared by SDK requests through a local JDK HttpServer that answers every
 * path with status 200 and whatever body holds. Each case sets body, clears result, posts a
 * request whose Handler keeps a copy of the delivered Message, and runs the main looper until
 * result is set. The tests read the Message's what code and obj text. For the bind-list and unbind
 * requests they also read the static bind flags and count in Constant, which the base class resets
 * before each test.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.http.request.GameInfoRequest;
import com.weldatra.paysdk.http.request.GetBindListRequest;
import com.weldatra.paysdk.http.request.UserUnbindRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** The answer rules that every request of the SDK shares, through real HTTP exchanges. */
public class RequestRulesTest extends SdkTestBase {

    /**
     * Bound to loopback port 0, so the system picks a free port for each test.
     */
    private HttpServer fixed;
    /**
     * Read at each exchange, so the value set just before a post decides that request's answer.
     */
    private String body;
    private String fixedUrl;
    /**
     * Null means no answer has arrived yet. Each caller clears it before posting.
     */
    private Message result;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Message is recycled after dispatch, so a copy is kept.
            result = Message.obtain(msg);
        }
    };

    @Before
    public void startFixedAnswers() throws Exception {
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            // The length is counted in UTF-8 bytes, so answers with Chinese text match their
            // Content-Length.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixed.start();
        // The context "/" matches any path, so "/any" is arbitrary.
        fixedUrl = "http://127.0.0.1:" + fixed.getAddress().getPort() + "/any";
    }

    @After
    public void stopFixedAnswers() {
        fixed.stop(0);
    }

    private Message gameInfo(String url, String answer) {
        body = answer;
        result = null;
        new GameInfoRequest(handler).post(url, new RequestParams());
        waitFor(() -> result != null);
        return result;
    }

    @Test
    public void answersBecomeResultOrErrorText() {
        // error_no 0 with a result gives what 5. A nonzero error_no gives the server's message, an
        // empty message falls back to the token-check text, and a body that is not JSON gives the
        // parse-error text.
        assertEquals(5, gameInfo(fixedUrl, "{\"error_no\":0,\"result\":{\"game_version\":3}}").what);
        assertEquals("服务器文字", gameInfo(fixedUrl, "{\"error_no\":1003,\"message\":\"服务器文字\"}").obj);
        assertEquals("token验证失败", gameInfo(fixedUrl, "{\"error_no\":1003,\"message\":\"\"}").obj);
        assertEquals("解析数据异常", gameInfo(fixedUrl, "<html>busy</html>").obj);
    }

    @Test
    public void networkFailuresAndMissingUrlAreReported() throws Exception {
        int closedPort;
        // The port is taken from a socket closed at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(string("XG_Public_Net_Error"), gameInfo("http://127.0.0.1:" + closedPort + "/x", "").obj);
        // A 404 from the platform server is reported with the same net-error string as a refused
        // connection.
        assertEquals("404", string("XG_Public_Net_Error"), gameInfo(server.url() + "/not/sdk", "").obj);
        // An empty URL is answered at once with what 6, sending nothing. The unbind request
        // answers its empty URL with its own failure code, 132.
        Message empty = gameInfo("", "");
        assertEquals(6, empty.what);
        assertEquals("参数为空", empty.obj);
        result = null;
        new UserUnbindRequest(handler).post("", new RequestParams());
        waitFor(() -> result != null);
        assertEquals(132, result.what);
        assertEquals("参数异常", result.obj);
    }

    @Test
    public void bindListMarksEveryPresentKeyAndCountsAllKeys() {
        // Set beforehand to show that a key missing from the answer clears it.
        Constant.isBindGoogle = true;
        // Each present key counts as bound whatever its value, so is_fb_bind 0 still sets
        // Facebook. BindCount counts all three keys, including "other".
        body = "{\"error_no\":0,\"result\":{\"is_fb_bind\":0,\"is_line_bind\":1,\"other\":1}}";
        result = null;
        new GetBindListRequest(handler).post(fixedUrl, new RequestParams());
        waitFor(() -> result != null);
        assertEquals(121, result.what);
        assertTrue(Constant.isBindFacebook);
        assertTrue(Constant.isBindLine);
        assertFalse(Constant.isBindGoogle);
        assertFalse(Constant.isBindTwitter);
        assertEquals(3, Constant.BindCount);

        // A success with no result clears every flag and sets the count to 0.
        body = "{\"error_no\":0}";
        result = null;
        new GetBindListRequest(handler).post(fixedUrl, new RequestParams());
        waitFor(() -> result != null);
        assertFalse(Constant.isBindFacebook || Constant.isBindLine);
        assertEquals(0, Constant.BindCount);
    }

    @Test
    public void unbindClearsOnlyTheAnsweredType() {
        Constant.isBindFacebook = Constant.isBindTwitter = Constant.isBindLine = Constant.isBindGoogle = true;
        Constant.BindCount = 4;
        // Type "2" clears only Twitter, and the count stays 4.
        body = "{\"error_no\":0,\"result\":{\"type\":\"2\"}}";
        new UserUnbindRequest(handler).post(fixedUrl, new RequestParams());
        waitFor(() -> result != null);
        assertEquals(131, result.what);
        assertFalse(Constant.isBindTwitter);
        assertTrue(Constant.isBindFacebook && Constant.isBindLine && Constant.isBindGoogle);
        assertEquals(4, Constant.BindCount);

        // A success without a result is treated as a parse failure.
        body = "{\"error_no\":0}";
        result = null;
        new UserUnbindRequest(handler).post(fixedUrl, new RequestParams());
        waitFor(() -> result != null);
        assertEquals(132, result.what);
        assertEquals("解析数据异常", result.obj);
    }
}
