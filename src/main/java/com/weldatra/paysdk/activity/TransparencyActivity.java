/*
 * Invisible entry screen for a third-party login. onCreate reads the platform extra and requests
 * game info, and the handler decides what happens on the reply. Message 5 compares the server's
 * game_version with the local version and either shows the update dialog or opens the login.
 * Message 6, a failed request, opens the login directly. startLogin maps the platform name to a
 * login activity, starts it with LoginIntention 0, and then finishes this screen in every case.
 */
package com.weldatra.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weldatra.paysdk.dialog.CheckGameUpDialog;
import com.weldatra.paysdk.entity.CheckGameVersionEntity;
import com.weldatra.paysdk.http.process.GameInfoProcess;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.MCPromoteUtils;

import org.json.JSONObject;

/**
 * 透明登录入口：先检查游戏更新，再打开 extra "platform"（facebook/twitter/line/google）对应的登录界面
 */
public class TransparencyActivity extends MCBaseActivity {

    private static final String TAG = "TransparencyActivity";

    /**
     * Set in onCreate and never cleared here, so it still points at the last created instance
     * after that instance finishes.
     */
    public static TransparencyActivity instance;

    private String platform;

    /**
     * Messages other than 5 and 6 are ignored, which leaves this screen waiting with nothing
     * started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    checkGameVersion(msg.obj);
                    break;
                case 6:
                    MCLog.e(TAG, "game info fail:" + msg.obj);
                    startLogin();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        platform = getIntent().getStringExtra("platform");
        new GameInfoProcess().post(handler);
    }

    private void checkGameVersion(Object result) {
        CheckGameVersionEntity entity = new CheckGameVersionEntity();
        // A result that is not a JSONObject becomes an empty one, so optInt gives 0 and no update
        // is offered unless the local version is below 0.
        JSONObject json = result instanceof JSONObject ? (JSONObject) result : new JSONObject();
        entity.setGameVersion(json.optInt("game_version"));
        entity.setUpHintMsg(json.optString("up_hint_msg"));
        entity.setGameDownUrl(json.optString("down_url"));
        // Example: server version 3 against local 2 shows the update dialog; with both at 2 the
        // login opens.
        entity.setUp(entity.getGameVersion() > new MCPromoteUtils().getPromote_game_version());
        if (entity.isUp()) {
            // startLogin is not called on this path.
            new CheckGameUpDialog.Builder().show(this, getFragmentManager());
        } else {
            startLogin();
        }
    }

    /**
     * 打开对应平台的登录界面并关闭自己
     */
    public void startLogin() {
        // An unknown or missing platform leaves login null: the screen logs an error, starts
        // nothing, and still finishes.
        Class<?> login = null;
        if ("facebook".equals(platform)) {
            login = MCFacebookLoginActivity.class;
        } else if ("twitter".equals(platform)) {
            login = MCTwitterLoginActivity.class;
        } else if ("line".equals(platform)) {
            login = MCLineLoginActivity.class;
        } else if ("google".equals(platform)) {
            login = MCGoogleLoginActivity.class;
        }
        if (login != null) {
            Intent intent = new Intent(this, login);
            intent.putExtra("LoginIntention", 0);
            startActivity(intent);
        } else {
            MCLog.e(TAG, "unknown platform:" + platform);
        }
        finish();
    }
}
