/*
 * Robolectric tests of the login flow, run on top of SdkTestBase and the PlatformServer double.
 * TransparencyActivity receives a "platform" extra and may show an update dialog. It then starts
 * that platform's sign-in activity and finishes. Answering the sign-in makes the server create or
 * find the user, record the binding and store the nickname. The SDK then keeps the user id in
 * PersonalCenterModel and sends a JSON login message to Unity. Other tests cover the update dialog
 * across recreation, cancellation, refusal and network failures, and the network and LINE checks
 * that run before sign-in. The last test covers PermissionsUtil granting permissions at once or
 * through PermissionActivity.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.activity.MCFacebookLoginActivity;
import com.weldatra.paysdk.activity.MCGoogleLoginActivity;
import com.weldatra.paysdk.activity.MCLineLoginActivity;
import com.weldatra.paysdk.activity.MCTwitterLoginActivity;
import com.weldatra.paysdk.activity.TransparencyActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.grantor.PermissionActivity;
import com.weldatra.paysdk.grantor.PermissionListener;
import com.weldatra.paysdk.grantor.PermissionsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import platformserver.PlatformServer;

public class LoginTest extends SdkTestBase {

    /**
     * Written into the "game_version" setting. At 0 the versions count as equal and no update
     * dialog appears; tests set 2 and restart to get a newer server version.
     */
    private int gameVersion = 0;

    @Override
    protected Properties gameSettings() {
        Properties settings = super.gameSettings();
        settings.setProperty("game_version", String.valueOf(gameVersion));
        return settings;
    }

    /**
     * Waits until the screen either finished after starting a sign-in or is showing the update
     * dialog, which are the two ways it can leave this state.
     */
    private TransparencyActivity open(String platform) {
        TransparencyActivity transparency = Robolectric.buildActivity(TransparencyActivity.class,
                new Intent().putExtra("platform", platform)).setup().get();
        waitFor(() -> transparency.isFinishing()
                || transparency.getFragmentManager().findFragmentByTag("CheckGameUpDialog") != null);
        return transparency;
    }

    /** The user the SDK keeps, once the server has stored the given nickname for it. */
    private PlatformServer.User loggedIn(String nickname) {
        // The nickname reaches the server after the login itself, so the wait covers both the
        // user's existence and its stored nickname.
        waitFor(() -> server.users.containsKey(PersonalCenterModel.getInstance().getUserId())
                && nickname.equals(server.users.get(PersonalCenterModel.getInstance().getUserId()).nickname));
        return server.users.get(PersonalCenterModel.getInstance().getUserId());
    }

    @Test
    public void facebookLoginKeepsTheUserAndStoresTheNickname() {
        TransparencyActivity transparency = open("facebook");
        assertNull("equal version: no update dialog", transparency.getFragmentManager().findFragmentByTag("CheckGameUpDialog"));
        assertTrue(transparency.isFinishing());
        MCFacebookLoginActivity login = next(transparency, MCFacebookLoginActivity.class);
        answer(login, Activity.RESULT_OK, user("user_id", "fb-1", "user_name", "Alice"));
        PlatformServer.User user = loggedIn("Alice");
        // A first login with a new Facebook id creates exactly one user.
        assertEquals(1, server.users.size());
        // Facebook bindings use code "1", matching type "1" that ThirdLoginProcess sends for login
        // type 6.
        assertEquals("fb-1", user.bindings.get("1"));
        assertEquals(user.id, PersonalCenterModel.getInstance().getUserId());
        assertEquals(user.account, PersonalCenterModel.getInstance().channelAndGame.getAccount());
        // The expected text fixes the field order, so reordering keys in the Unity message breaks
        // this assertion.
        assertTrue(unityMessages().toString(), unityMessages().contains(
                "{\"type\":\"login\",\"code\":\"1\",\"user_id\":\"" + user.id + "\",\"account\":\"" + user.account
                        + "\",\"token\":\"" + user.token + "\"}"));
    }

    @Test
    public void twitterLineAndGoogleLogInThroughTheirOwnScreens() {
        MCTwitterLoginActivity twitter = next(open("twitter"), MCTwitterLoginActivity.class);
        answer(twitter, Activity.RESULT_OK, user("user_id", "777", "user_name", "bob_tw"));
        // Twitter uses code "2", LINE "3" and Google "6", matching the type strings
        // ThirdLoginProcess maps from types 7, 8 and 16.
        assertEquals("777", loggedIn("bob_tw").bindings.get("2"));

        MCLineLoginActivity line = next(open("line"), MCLineLoginActivity.class);
        // The LINE result reports its name as "display_name" and the intent started for LINE
        // carries a channel_id extra.
        Intent lineLogin = answer(line, Activity.RESULT_OK, user("user_id", "U-line", "display_name", "花子"));
        assertEquals("1650000000", lineLogin.getStringExtra("channel_id"));
        assertEquals("U-line", loggedIn("花子").bindings.get("3"));

        MCGoogleLoginActivity google = next(open("google"), MCGoogleLoginActivity.class);
        // Google's result uses "id" rather than "user_id" for the account.
        answer(google, Activity.RESULT_OK, user("id", "g-42", "display_name", "Dave"));
        assertEquals("g-42", loggedIn("Dave").bindings.get("6"));
        // Three different accounts produce three separate server users.
        assertEquals(3, server.users.size());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialogBeforeLogin() throws Exception {
        server.stop();
        gameVersion = 2;
        // Restarting makes the server and SDK pick up game_version 2.
        startSdk();
        TransparencyActivity transparency = open("google");
        DialogFragment dialog = (DialogFragment) transparency.getFragmentManager().findFragmentByTag("CheckGameUpDialog");
        assertNotNull(dialog);
        // While the update dialog is up, no sign-in activity has been started.
        assertNull(shadowOf(transparency).peekNextStartedActivity());
        dialog.getView().findViewById(transparency.getResources().getIdentifier("btn_mch_update_ok", "id",
                transparency.getPackageName())).performClick();
        // After OK, READ_PHONE_STATE is requested before the sign-in starts.
        PermissionActivity ask = next(transparency, PermissionActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        shadowOf(Looper.getMainLooper()).idle();
        // The transparent screen's window alpha is back to 1 once the dialog is dismissed.
        assertEquals("dimmed no more", 1f, transparency.getWindow().getAttributes().alpha, 0f);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission does not block the login; the Google sign-in still starts.
        next(transparency, MCGoogleLoginActivity.class);
    }

    @Test
    public void theUpdateDialogIsRestoredWithARecreatedScreen() throws Exception {
        server.stop();
        gameVersion = 2;
        startSdk();
        ActivityController<TransparencyActivity> controller = Robolectric.buildActivity(TransparencyActivity.class,
                new Intent().putExtra("platform", "google")).setup();
        waitFor(() -> controller.get().getFragmentManager().findFragmentByTag("CheckGameUpDialog") != null);
        // Recreating the activity must restore the update dialog fragment together with its view.
        DialogFragment dialog = (DialogFragment) controller.recreate().get().getFragmentManager()
                .findFragmentByTag("CheckGameUpDialog");
        assertNotNull(dialog.getView());
    }

    @Test
    public void cancelRefusalAndUnreachableServerEndInLoginFail() throws Exception {
        MCFacebookLoginActivity facebook = Robolectric.buildActivity(MCFacebookLoginActivity.class).setup().get();
        answer(facebook, Activity.RESULT_CANCELED, null);
        // A cancelled Facebook sign-in sends code "0" with the cancellation text and finishes the
        // sign-in screen.
        assertEquals("{\"type\":\"login\",\"code\":\"0\",\"msg\":\"Facebook Login Canceled by user.\"}", lastUnityMessage());
        assertTrue(facebook.isFinishing());

        MCGoogleLoginActivity google = Robolectric.buildActivity(MCGoogleLoginActivity.class).setup().get();
        answer(google, Activity.RESULT_CANCELED, null);
        assertEquals("{\"type\":\"login\",\"code\":\"0\",\"msg\":\"12501: \"}", lastUnityMessage());

        // An app id the server does not know makes the server refuse the login, so no user is
        // created.
        MCApiFactory.getInstance().init(game, "999", server.url());
        MCTwitterLoginActivity twitter = Robolectric.buildActivity(MCTwitterLoginActivity.class).setup().get();
        answer(twitter, Activity.RESULT_OK, user("user_id", "5", "user_name", "eve"));
        waitFor(() -> lastUnityMessage() != null && lastUnityMessage().contains("游戏不存在"));
        assertTrue(server.users.isEmpty());

        MCApiFactory.getInstance().init(game, "1001", server.url());
        // With the server stopped the request fails in transport, so the message carries the
        // localized XG_Public_Net_Error text from ThirdLoginRequest.onFailure.
        server.stop();
        MCLineLoginActivity line = Robolectric.buildActivity(MCLineLoginActivity.class).setup().get();
        answer(line, Activity.RESULT_OK, user("user_id", "U-1", "display_name", "Frank"));
        waitFor(() -> lastUnityMessage() != null && lastUnityMessage().contains(string("XG_Public_Net_Error")));
        // Replaces the stopped server object with a new one built from the same settings.
        server = new PlatformServer(0, gameSettings());
    }

    @Test
    public void noNetworkOrNoLineChannelStopsBeforeTheSignIn() {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the Google sign-in screen toast the network error and finish
        // without starting the platform sign-in.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MCGoogleLoginActivity google = Robolectric.buildActivity(MCGoogleLoginActivity.class).setup().get();
        assertEquals(string("XG_Public_Net_Error"), ShadowToast.getTextOfLatestToast());
        assertTrue(google.isFinishing());
        assertNull(shadowOf(google).getNextStartedActivityForResult());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An empty LINE app id stops the LINE screen with the login-failed toast before any
        // sign-in is started.
        Constant.LINEAPPID = "";
        MCLineLoginActivity line = Robolectric.buildActivity(MCLineLoginActivity.class).setup().get();
        assertEquals(string("XG_Public_Loginfail"), ShadowToast.getTextOfLatestToast());
        assertTrue(line.isFinishing());
        assertNull(shadowOf(line).getNextStartedActivityForResult());
    }

    @Test
    public void permissionsAreGrantedAtOnceWhenHeldAndSplitWhenAsked() {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void permissionGranted(String[] permissions) {
                granted.addAll(java.util.Arrays.asList(permissions));
            }

            @Override
            public void permissionDenied(String[] permissions) {
                denied.addAll(java.util.Arrays.asList(permissions));
            }
        };
        // When the permission is already held, the listener is called at once and no
        // PermissionActivity is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionsUtil.requestPermission(game, listener, Manifest.permission.READ_PHONE_STATE);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), granted);
        assertNull(shadowOf(game).peekNextStartedActivity());

        granted.clear();
        // One held and one missing permission means nothing is granted up front, and a
        // PermissionActivity asks for both.
        PermissionsUtil.requestPermission(game, listener, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        assertTrue(granted.isEmpty());
        PermissionActivity ask = next(game, PermissionActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), granted);
        assertEquals(List.of(Manifest.permission.CAMERA), denied);
        assertTrue(ask.isFinishing());
    }
}
