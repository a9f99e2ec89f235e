/*
 * Drives the share picker, the screen bound to one platform, and the Twitter composer broadcasts,
 * recording each result the share observer receives as "code type". The enabled platforms come
 * from gameSettings, overridden by the platforms field, and decide which picker buttons show.
 * answer() returns the intent a screen started for result, so tests check what was handed to the
 * platform as well as the reported code. The Unity messages show 1 as success, 0 as cancel and -1
 * as failure.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.weldatra.open.ApiCallback;
import com.weldatra.paysdk.activity.MCShareActivity;
import com.weldatra.paysdk.activity.MCShareWithPlatformActivity;
import com.weldatra.paysdk.common.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ShareTest extends SdkTestBase {

    private final List<String> results = new ArrayList<String>();
    private String platforms = "facebook,line";

    @Override
    protected Properties gameSettings() {
        Properties settings = super.gameSettings();
        settings.setProperty("platforms", platforms);
        return settings;
    }

    @Before
    public void observeShares() {
        // Registered after startSdk has cleared the observer, since the base class's @Before runs
        // first.
        ApiCallback.setShareObsv(result -> results.add(result.mResultCode + " " + result.mShareType));
    }

    private static Intent share(String imageUrl) {
        return new Intent().putExtra("title", "Title").putExtra("msg", "Come and play")
                .putExtra("imageUrl", imageUrl).putExtra("url", "http://127.0.0.1/game");
    }

    /**
     * Views are looked up by resource name.
     */
    private static View view(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private MCShareActivity picker(String imageUrl) {
        return Robolectric.buildActivity(MCShareActivity.class, share(imageUrl)).setup().get();
    }

    private MCShareWithPlatformActivity straight(String platform, String imageUrl) {
        return Robolectric.buildActivity(MCShareWithPlatformActivity.class,
                share(imageUrl).putExtra("platform", platform)).setup().get();
    }

    @Test
    public void pickerShowsOnlyEnabledPlatformsAndReportsAFacebookShare() {
        MCShareActivity picker = picker(null);
        assertEquals(View.VISIBLE, view(picker, "mch_share_btn_facebook").getVisibility());
        assertEquals(View.GONE, view(picker, "mch_share_btn_twitter").getVisibility());
        assertEquals(View.VISIBLE, view(picker, "mch_share_btn_line").getVisibility());
        view(picker, "mch_share_btn_facebook").performClick();
        // The Facebook dialog gets the message as quote and the link as url.
        Intent posted = answer(picker, Activity.RESULT_OK, null);
        assertEquals("Come and play", posted.getStringExtra("quote"));
        assertEquals("http://127.0.0.1/game", posted.getStringExtra("url"));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("1 facebook"), results);
        assertEquals("SHARE_RESULT_SUCC", lastUnityMessage());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void platformScreenSharesStraightToItsPlatform() {
        MCShareWithPlatformActivity screen = straight("twitter", null);
        // The screen starts the composer as soon as it is set up, so nothing is clicked. The
        // composer gets the message as text.
        Intent composer = answer(screen, Activity.RESULT_OK, null);
        assertEquals("Come and play", composer.getStringExtra("text"));
        assertEquals("http://127.0.0.1/game", composer.getStringExtra("url"));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of("1 twitter"), results);
        assertEquals("SHARE_RESULT_SUCC", lastUnityMessage());
    }

    @Test
    public void composerBroadcastsBecomeShareResults() {
        for (String action : new String[]{"UPLOAD_SUCCESS", "UPLOAD_FAILURE", "TWEET_COMPOSE_CANCEL", "OTHER"}) {
            // setPackage makes each broadcast explicit to the app. The OTHER action reports
            // nothing, which is why the wait is for three results, all with no share type.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer." + action)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        }
        waitFor(() -> results.size() == 3);
        assertEquals(List.of("1 null", "-1 null", "0 null"), results);
        List<String> unity = unityMessages();
        assertEquals(List.of("SHARE_RESULT_SUCC", "SHARE_RESULT_FAIL", "SHARE_RESULT_CANCEL"),
                unity.subList(unity.size() - 3, unity.size()));
    }

    @Test
    public void cancelsErrorsAndTheReturnRulesOfEachScreen() {
        MCShareActivity picker = picker("/sdcard/shot.png");
        view(picker, "mch_share_btn_facebook").performClick();
        // With an image path, Facebook is given a photo share with photo_count 1. Its cancel is
        // reported as "0 facebook".
        Intent photo = answer(picker, Activity.RESULT_CANCELED, null);
        assertEquals(1, photo.getIntExtra("photo_count", 0));
        waitFor(() -> results.size() == 1);

        picker = picker(null);
        // Tapping the group background closes the picker and reports a cancel with no platform.
        view(picker, "mch_share_rl_group").performClick();
        assertTrue(picker.isFinishing());
        waitFor(() -> results.size() == 2);

        picker = picker(null);
        view(picker, "mch_share_btn_line").performClick();
        Intent lineText = answer(picker, Activity.RESULT_OK, null);
        assertTrue(lineText.getData().toString().startsWith("line://msg/text/"));
        waitFor(() -> results.size() == 3);

        MCShareWithPlatformActivity screen = straight("line", "/sdcard/shot.png");
        // With an image, the platform screen targets the LINE app package, and OK is reported as
        // success.
        Intent lineImage = answer(screen, Activity.RESULT_OK, null);
        assertEquals("jp.naver.line.android", lineImage.getComponent().getPackageName());
        waitFor(() -> results.size() == 4);

        screen = straight("facebook", null);
        // A result carrying an error extra is reported as failure, "-1 facebook".
        answer(screen, Activity.RESULT_FIRST_USER, new Intent().putExtra("error", "network"));

        waitFor(() -> results.size() == 5);
        assertEquals(List.of("0 facebook", "0 null", "0 line", "1 line", "-1 facebook"), results);
    }

    @Test
    public void pickerAsksForThePlatformsWhenNotAskedBeforeAndSharesToTwitter() throws Exception {
        // Restarts the SDK with only Twitter enabled. The restart clears the observer, so it is
        // registered again.
        server.stop();
        platforms = "twitter";
        startSdk();
        observeShares();
        // Clearing these makes the picker ask the server for the platforms, so the Twitter button
        // appears only after that answer is drained.
        Constant.HaveRequested = false;
        Constant.haveTwitter = false;
        MCShareActivity picker = picker("content://shots/1.png");
        waitFor(() -> view(picker, "mch_share_btn_twitter").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(picker, "mch_share_btn_facebook").getVisibility());
        assertTrue(Constant.HaveRequested);
        view(picker, "mch_share_btn_twitter").performClick();
        Intent composer = answer(picker, Activity.RESULT_OK, null);
        // The content URI is handed to the composer as its image.
        assertEquals("content://shots/1.png", composer.getStringExtra("image"));
        waitFor(() -> !results.isEmpty());
        assertEquals("the picker reports a composer's return as a cancel", List.of("0 twitter"), results);
    }
}
