/*
 * Tests UploadRole against the PlatformServer held by SdkTestBase. After a Facebook login, an
 * upload reports a start message and then a result through its callback, and the last message
 * reaches Unity. The role's fields are kept on the server user. Without a login, nothing is
 * reported or sent, and a refusal is logged.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldatra.paysdk.bean.UploadRole;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

public class UploadRoleTest extends SdkTestBase {

    /**
     * Collects the callback's messages in arrival order; the tests read index 0 and 1, so the
     * order counts.
     */
    private final List<String> results = new ArrayList<String>();

    @Test
    public void uploadKeepsTheRoleOnTheServerAfterLogin() {
        PlatformServer.User user = loginWithFacebook("fb-100", "Alice");
        new UploadRole("s1", "一区", "r9", "法师", "3", "42", results::add).upload();
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(0), results.get(0).startsWith("上传角色信息"));
        assertTrue(results.get(1), results.get(1).startsWith("上传成功"));
        // The server keys a user's roles by server id, a slash, then role id: "s1" and "r9" give
        // "s1/r9".
        assertEquals("法师", user.roles.get("s1/r9").get("role_name"));
        assertEquals("42", user.roles.get("s1/r9").get("level"));
        assertEquals(results.get(1), lastUnityMessage());
    }

    @Test
    public void uploadBeforeLoginIsRefusedAndSendsNothing() throws Exception {
        new UploadRole("s1", "Server One", "r9", "Knight", "3", "42", results::add).upload();
        // The fixed sleep gives any callback time to arrive, so the emptiness checks below would
        // catch a late one.
        Thread.sleep(200);
        waitFor(() -> true);
        assertTrue(results.isEmpty());
        assertTrue(server.users.isEmpty());
        assertEquals("请登录", ShadowLog.getLogsForTag("UploadRole").get(0).msg);
        assertNull(lastUnityMessage());
    }

    /** A refusal without a message shows MCErrorCodeUtils' text for its number. */
    @Test
    public void refusalWithoutMessageShowsTheErrorTableText() {
        loginWithFacebook("fb-100", "Alice");
        // The only change from the refused upload above is the empty role id, after a login, so
        // the failure comes from that field.
        new UploadRole("s1", "Server One", "", "Knight", "3", "42", results::add).upload();
        waitFor(() -> results.size() == 2);
        assertEquals("上传失败数据不能为空", results.get(1));
    }
}
