package com.weldatra.paysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.weldatra.open.ApiCallback;
import com.weldatra.open.MCApiFactory;
import com.weldatra.paysdk.activity.MCFacebookLoginActivity;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.utils.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

/** Starts the platform server stand-in, inits the SDK as a game would, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected PlatformServer server;
    protected Activity game;

    /**
     * Subclasses override this to change the platforms the server reports.
     */
    protected Properties gameSettings() {
        Properties settings = new Properties();
        settings.setProperty("app_id", "1001");
        settings.setProperty("google_pay_key", "key-1001");
        settings.setProperty("game_version", "0");
        settings.setProperty("platforms", "facebook,twitter,line,google");
        settings.setProperty("line_channel_id", "1650000000");
        return settings;
    }

    @Before
    public void startSdk() throws Exception {
        // These statics outlive a test in the same JVM, so every test starts from unbound,
        // unrequested state.
        Constant.haveFacebook = Constant.haveTwitter = Constant.haveLine = Constant.haveGoogle = false;
        Constant.HaveRequested = false;
        Constant.LINEAPPID = "";
        Constant.isBindFacebook = Constant.isBindTwitter = Constant.isBindLine = Constant.isBindGoogle = false;
        Constant.BindCount = 0;
        PersonalCenterModel.getInstance().channelAndGame = null;
        ApiCallback.setOrder(null);
        ApiCallback.setShareObsv(null);
        // Robolectric's clock starts again for each test: forget the last click of another test.
        Field lastClick = NetUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // Port 0 gives each test's server a free port.
        server = new PlatformServer(0, gameSettings());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The app id matches the app_id in gameSettings.
        MCApiFactory.getInstance().init(game, "1001", server.url());
        // Init is done only once the SDK has received the game's platform answer.
        waitFor(() -> Constant.HaveRequested);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (the SDK's HTTP answers arrive there), a task
     * at a time, so that a flow that never settles fails here instead of hanging the run.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // A 10 s real-time limit per wait.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            while (!main.isIdle() && System.currentTimeMillis() < end) {
                // One task at a time. The condition is tested only once the looper is idle.
                main.runOneTask();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Lets background HTTP threads post their answers to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the SDK sent to Unity, oldest first. */
    protected static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Keeps the text after the first ": ". A message without it loses one character,
            // because indexOf gives -1 and -1 + 2 = 1.
            messages.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return messages;
    }

    protected static String lastUnityMessage() {
        List<String> messages = unityMessages();
        // null when nothing has been sent yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Starts the activity of that type that was started last (with its extras). */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent found = null;
        // Consumes every started intent and keeps the last match. Intents without a component are
        // skipped.
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null;
             intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        assertTrue(type.getSimpleName() + " not started", found != null);
        return Robolectric.buildActivity(type, found).setup().get();
    }

    /** Answers the activity that the given one started for result, as the platform would. */
    protected static Intent answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue("nothing started for result", started != null);
        // Delivers the result to the activity as onActivityResult would receive it.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    protected static Intent user(String idKey, String id, String nameKey, String name) {
        return new Intent().putExtra(idKey, id).putExtra(nameKey, name);
    }

    /** Logs in through Facebook as the given user and waits for the nickname to reach the server. */
    protected PlatformServer.User loginWithFacebook(String userId, String name) {
        MCFacebookLoginActivity login = Robolectric.buildActivity(MCFacebookLoginActivity.class).setup().get();
        answer(login, Activity.RESULT_OK, user("user_id", userId, "user_name", name));
        // Waits for both the user record and the nickname, since the nickname reaches the server
        // later than the login.
        waitFor(() -> server.users.containsKey(PersonalCenterModel.getInstance().getUserId())
                && name.equals(server.users.get(PersonalCenterModel.getInstance().getUserId()).nickname));
        // Empties the queue so that later checks see only activities started afterwards.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the sign-in activity it started is done with
        }
        return server.users.get(PersonalCenterModel.getInstance().getUserId());
    }

    protected static String string(String name) {
        Activity activity = MCApiFactory.getInstance().getContext();
        // getIdentifier gives 0 for an unknown name, and getString(0) throws
        // Resources.NotFoundException.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
