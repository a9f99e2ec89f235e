/*
 * Drives the SDK the way a game would, inside Robolectric, with a local PlatformServer built from
 * the same settings file. Every wait goes through runUntil, which pumps the main looper, because
 * the SDK hands its HTTP answers to Handlers bound to that looper. The steps depend on each other
 * in order. Login needs the platform flags fetched by init. The role upload and the bind screen
 * need the user id that login stores in PersonalCenterModel. The pay step reads its result back
 * from the UnityPlayer log tag. The server is stopped in finally, so a timed-out wait still shuts
 * it down.
 */
package com.weldatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.paysdk.activity.MCBindThirdAccountActivity;
import com.weldatra.paysdk.activity.MCFacebookLoginActivity;
import com.weldatra.paysdk.activity.MCGooglePayActivity;
import com.weldatra.paysdk.activity.MCHelperActivity;
import com.weldatra.paysdk.activity.TransparencyActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.bean.UploadRole;
import com.weldatra.paysdk.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

/**
 * The game's side, run under Robolectric against the platform server stand-in: init, a Facebook
 * login (answered as Facebook would), a role upload, the bind and help screens, and a purchase,
 * printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * A one-slot box, because the upload lambda cannot assign a local variable; null means no
     * final result has arrived yet.
     */
    private final String[] roleResult = new String[1];

    @Test
    public void run() throws Exception {
        Properties settings = new Properties();
        // The properties are read as UTF-8 and supply both the app_id passed to init and whatever
        // the server needs from the same file.
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/platformserver/game.properties"),
                StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        PlatformServer server = new PlatformServer(0, settings);
        try {
            // A bare Activity acts as the game's host screen; the pay step later inspects what it
            // starts.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            MCApiFactory.getInstance().init(game, settings.getProperty("app_id"), server.url());
            // HaveRequested becomes true only after the server's login-type reply parses with
            // error_no 0, so a failed reply leaves this wait to hit the 10 s limit.
            runUntil(() -> Constant.HaveRequested);
            print("init: platforms facebook=" + Constant.haveFacebook + " twitter=" + Constant.haveTwitter
                    + " line=" + Constant.haveLine + " google=" + Constant.haveGoogle);

            // TransparencyActivity first requests game info and starts the login screen only from
            // that reply's handler, so the started activity appears only after looper turns.
            TransparencyActivity start = Robolectric.buildActivity(TransparencyActivity.class,
                    new Intent().putExtra("platform", "facebook")).setup().get();
            // peek leaves the intent queued, so the next line can take it with
            // getNextStartedActivity and build the login screen from it.
            runUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
            MCFacebookLoginActivity login = Robolectric.buildActivity(MCFacebookLoginActivity.class,
                    shadowOf(start).getNextStartedActivity()).setup().get();
            // Facebook's answer: the user signed in as 10001, "Alice".
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("user_id", "10001").putExtra("user_name", "Alice"));
            // getUserId stays "" until LoginModel.loginSuccess links the user into
            // PersonalCenterModel, so a non-empty id marks a finished login.
            runUntil(() -> !PersonalCenterModel.getInstance().getUserId().isEmpty());
            String userId = PersonalCenterModel.getInstance().getUserId();
            // The nickname reaches the server in its own request after login, so the server's user
            // record is polled separately.
            runUntil(() -> "Alice".equals(server.users.get(userId).nickname));
            print("login: user " + userId + ", nickname on the server: " + server.users.get(userId).nickname);

            // Results that start with that fixed prefix are mapped to null, so runUntil keeps
            // waiting past them for the next, different result string.
            new UploadRole("s1", "Server One", "r9", "Knight", "3", "42",
                    result -> roleResult[0] = result.startsWith("上传角色信息") ? null : result).upload();
            runUntil(() -> roleResult[0] != null);
            print("role upload: " + roleResult[0]);

            // The bind screen asks the server for the bind list when it is created, and the
            // Facebook label changes only once that answer has been applied.
            MCBindThirdAccountActivity bind = Robolectric.buildActivity(MCBindThirdAccountActivity.class).setup().get();
            runUntil(() -> "解绑".equals(text(bind, "mch_bind_tv_facebook")));
            print("bind screen: facebook " + text(bind, "mch_bind_tv_facebook") + ", twitter "
                    + text(bind, "mch_bind_tv_twitter") + ", line " + text(bind, "mch_bind_tv_line") + ", google "
                    + text(bind, "mch_bind_tv_google"));

            // The help questions are read straight after setup, with no wait, so only rows present
            // once setup returns are printed.
            MCHelperActivity helper = Robolectric.buildActivity(MCHelperActivity.class).setup().get();
            ViewGroup questions = helper.findViewById(id(helper, "mch_helper_question"));
            // Each child is cast to TextView; any other kind of child view would throw
            // ClassCastException here.
            for (int i = 0; i < questions.getChildCount(); i++) {
                print("help: " + ((TextView) questions.getChildAt(i)).getText());
            }

            OrderInfo order = new OrderInfo();
            order.setProductID("gem_100");
            // The price is an integer in the unit the field name gives, here 600; OrderInfo does
            // no range check.
            order.setPriceFen(600);
            order.setServerId("s1");
            order.setRoleId("r9");
            // The empty loop drains every activity the game screen has started so far, so the next
            // peek sees only what pay starts.
            while (shadowOf(game).getNextStartedActivity() != null) {
                // only the purchase screen is wanted below
            }
            // pay stores the order in ApiCallback and posts the Google order request; on reply
            // code 133 it starts MCGooglePayActivity from this same game activity.
            MCApiFactory.getInstance().pay(game, order);
            runUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent payIntent = shadowOf(game).getNextStartedActivity();
            // out_trade_no is the order id the server returned, copied into the intent by
            // ChoosePayModel.
            print("pay: order " + payIntent.getStringExtra("out_trade_no") + " opens the Google Play screen");
            Robolectric.buildActivity(MCGooglePayActivity.class, payIntent).setup();
            // sendPayResult always puts type pay into its JSON, so this wait ends on success and
            // on failure alike.
            runUntil(() -> lastUnity().contains("\"type\":\"pay\""));

            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
                print("to Unity: " + item.msg);
            }
        } finally {
            // Runs even when a wait throws, so the server never outlives the test.
            server.stop();
        }
    }

    /**
     * Gives "" when nothing has been logged yet, so the caller's contains check never meets an
     * empty list.
     */
    private static String lastUnity() {
        java.util.List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("UnityPlayer");
        return items.isEmpty() ? "" : items.get(items.size() - 1).msg;
    }

    private static int id(Activity activity, String name) {
        // The id is looked up by name at run time; an unknown name gives 0.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * The named view must exist and be a TextView, or the cast or getText call throws.
     */
    private static String text(Activity activity, String name) {
        View view = activity.findViewById(id(activity, name));
        return ((TextView) view).getText().toString();
    }

    private static void print(String line) {
        // The same line goes to standard output and to the Android log under tag GameExample.
        System.out.println("[example] " + line);
        Log.i("GameExample", line);
    }

    /** Runs the main looper, where the SDK's answers arrive, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms and then runs whatever the background HTTP threads have posted,
        // so the 10 s limit allows roughly 1000 rounds before the exception.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer in 10 s");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
