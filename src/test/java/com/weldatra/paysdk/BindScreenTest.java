/*
 * Robolectric tests of the bind screen MCBindThirdAccountActivity, run against the PlatformServer
 * test double. Each test logs a user in with Facebook, opens the screen, taps platform rows and
 * answers the sign-in activity a tap starts. It then checks row labels ("绑定" to bind, "解绑" to
 * unbind), the server's bindings map, toasts and dialogs. Bindings are keyed by platform code: "1"
 * for Facebook and "2" for Twitter. The helpers wrap resource lookups by name, waiting for the
 * list to load, paced taps and confirming tagged dialogs.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldatra.paysdk.activity.MCBindThirdAccountActivity;
import com.weldatra.paysdk.activity.MCFacebookLoginActivity;
import com.weldatra.paysdk.activity.MCGoogleLoginActivity;
import com.weldatra.paysdk.activity.MCLineLoginActivity;
import com.weldatra.paysdk.activity.MCTwitterLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Properties;

import platformserver.PlatformServer;

public class BindScreenTest extends SdkTestBase {

    /**
     * Copied into the "platforms" game setting by gameSettings. A test that changes it restarts
     * the server and SDK so the new value takes effect.
     */
    private String platforms = "facebook,twitter,line,google";
    private MCBindThirdAccountActivity screen;

    @Override
    protected Properties gameSettings() {
        Properties settings = super.gameSettings();
        settings.setProperty("platforms", platforms);
        return settings;
    }

    /**
     * Looks views up by resource name, because the ids are not compile-time constants here.
     */
    private View view(String name) {
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    /**
     * Reads a row's label, which is the test's view of whether that platform is bound.
     */
    private String state(String platform) {
        return ((TextView) view("mch_bind_tv_" + platform)).getText().toString();
    }

    private void openScreen(String facebookState) {
        screen = Robolectric.buildActivity(MCBindThirdAccountActivity.class).setup().get();
        // Waits until the Facebook row shows the expected label, i.e. until the binding list has
        // loaded from the server.
        waitFor(() -> facebookState.equals(state("facebook")));
    }

    /** Taps a row as a person would, not twice within the double-click time. */
    private void tap(String platform) {
        // Advancing the main looper's clock by one second keeps each tap outside NetUtil's 500 ms
        // double-click window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view("mch_bind_btn_" + platform).performClick();
    }

    private void confirm(String tag) {
        // Runs pending main-thread work so the dialog fragment is committed before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // Presses the dialog's OK button, so the flow continues exactly as after a user
        // confirmation.
        dialog.getView().findViewById(screen.getResources().getIdentifier("btn_mch_update_ok", "id",
                screen.getPackageName())).performClick();
    }

    /** The message of DialogUtil's result dialog (not the loading one). */
    private static String resultDialogMessage() {
        // Clearing first keeps an earlier dialog from being mistaken for the new one.
        // ProgressDialog is skipped because the loading dialog is also an AlertDialog.
        ShadowAlertDialog.reset();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void tappingAnUnboundRowBindsItAndReloadsTheList() {
        PlatformServer.User alice = loginWithFacebook("fb-1", "Alice");
        openScreen("解绑");
        // Only Facebook is bound after this login, so Twitter starts on the bind label.
        assertEquals("绑定", state("twitter"));
        tap("twitter");
        MCTwitterLoginActivity twitter = next(screen, MCTwitterLoginActivity.class);
        answer(twitter, Activity.RESULT_OK, user("user_id", "777", "user_name", "alice_tw"));
        waitFor(() -> "解绑".equals(state("twitter")));
        // The Twitter sign-in's user_id is stored under code "2" for the logged-in user.
        assertEquals("777", alice.bindings.get("2"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingABoundRowAsksThenUnbindsAndWarnsOnTheLastBinding() {
        PlatformServer.User alice = loginWithFacebook("fb-1", "Alice");
        // Seeded before the screen opens so the Twitter row starts bound.
        alice.bindings.put("2", "777");
        openScreen("解绑");
        assertEquals("解绑", state("twitter"));
        tap("twitter");
        // Unbinding asks first. The user must then sign in to the same Twitter account ("777") for
        // the server to accept the unbind.
        confirm("UnBindTipDialog");
        answer(next(screen, MCTwitterLoginActivity.class), Activity.RESULT_OK, user("user_id", "777", "user_name", "a"));
        waitFor(() -> "绑定".equals(state("twitter")));
        assertFalse(alice.bindings.containsKey("2"));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());

        // Facebook is now the only binding left, so the screen shows the warning dialog instead of
        // the ordinary unbind tip.
        tap("facebook");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getFragmentManager().findFragmentByTag("UnBindTipDialog"));
        confirm("UnBindWarningTipDialog");
        answer(next(screen, MCFacebookLoginActivity.class), Activity.RESULT_OK, user("user_id", "fb-1", "user_name", "a"));
        waitFor(() -> "绑定".equals(state("facebook")));
        // Unbinding the last platform is allowed after the warning and leaves no bindings.
        assertTrue(alice.bindings.isEmpty());
    }

    @Test
    public void refusalsShowTheServerTextInADialog() {
        // Bob already owns Twitter account 777; Alice logs in afterwards and is the user the
        // screen works for.
        PlatformServer.User bob = loginWithFacebook("fb-2", "Bob");
        bob.bindings.put("2", "777");
        PlatformServer.User alice = loginWithFacebook("fb-1", "Alice");
        openScreen("解绑");
        tap("twitter");
        answer(next(screen, MCTwitterLoginActivity.class), Activity.RESULT_OK, user("user_id", "777", "user_name", "x"));
        // The server's refusal text is shown as is, and the binding does not move to Alice.
        assertEquals("该第三方账号已绑定其他用户", resultDialogMessage());
        assertFalse(alice.bindings.containsKey("2"));

        tap("facebook");
        confirm("UnBindWarningTipDialog");
        // Unbinding Facebook with a different account id ("fb-other") is refused, and Alice keeps
        // "fb-1".
        answer(next(screen, MCFacebookLoginActivity.class), Activity.RESULT_OK, user("user_id", "fb-other", "user_name", "x"));
        assertEquals("用户数据不匹配", resultDialogMessage());
        assertEquals("fb-1", alice.bindings.get("1"));
    }

    /** Answers a sign-in screen and returns the message of the result dialog it made the bind screen show. */
    private static String resultDialogAfter(Activity signIn, int resultCode, Intent data) {
        ShadowAlertDialog.reset();
        answer(signIn, resultCode, data);
        assertNotNull("no result dialog", ShadowAlertDialog.getLatestAlertDialog());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aCancelledOrFailedSignInEndsInTheResultDialog() {
        loginWithFacebook("fb-1", "Alice");
        // Records how many Unity messages exist, so the end can prove that failed sign-ins on this
        // screen send no login result.
        int sent = unityMessages().size();
        openScreen("解绑");
        tap("twitter");
        assertEquals("Authorization failed, request was canceled.",
                resultDialogAfter(next(screen, MCTwitterLoginActivity.class), Activity.RESULT_CANCELED, null));
        tap("line");
        assertEquals("LINE Login Canceled by user.",
                resultDialogAfter(next(screen, MCLineLoginActivity.class), Activity.RESULT_CANCELED, null));
        tap("google");
        // Google's cancellation appears as code 12501 followed by an empty message.
        assertEquals("12501: ", resultDialogAfter(next(screen, MCGoogleLoginActivity.class), Activity.RESULT_CANCELED, null));
        tap("facebook");
        confirm("UnBindWarningTipDialog");
        // RESULT_FIRST_USER with an "error" extra counts as a failure, and the extra's text must
        // appear in the dialog.
        assertTrue(resultDialogAfter(next(screen, MCFacebookLoginActivity.class), Activity.RESULT_FIRST_USER,
                new Intent().putExtra("error", "token expired")).contains("token expired"));
        assertEquals("no login result", sent, unityMessages().size());
    }

    @Test
    public void theUnbindDialogIsRestoredWithARecreatedScreen() {
        loginWithFacebook("fb-1", "Alice");
        // The controller is kept because recreate is driven through it.
        ActivityController<MCBindThirdAccountActivity> controller =
                Robolectric.buildActivity(MCBindThirdAccountActivity.class).setup();
        screen = controller.get();
        waitFor(() -> "解绑".equals(state("facebook")));
        tap("facebook");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the tagged dialog fragment must come back
        // with a view.
        screen = controller.recreate().get();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("UnBindWarningTipDialog");
        assertNotNull(dialog.getView());
    }

    @Test
    public void noEnabledPlatformShowsTheNoTypeHint() throws Exception {
        // The server is stopped so startSdk can bring it up again with the empty platform list.
        server.stop();
        platforms = "";
        startSdk();
        loginWithFacebook("fb-1", "Alice");
        openScreen("解绑");
        assertEquals("游戏未开启第三方账号绑定", ((TextView) view("mch_bind_tv_hint")).getText().toString());
        for (String platform : new String[]{"facebook", "twitter", "line", "google"}) {
            // With no platforms enabled, every row is hidden and only the hint text remains.
            assertEquals(View.GONE, view("mch_bind_btn_" + platform).getVisibility());
        }
    }
}
