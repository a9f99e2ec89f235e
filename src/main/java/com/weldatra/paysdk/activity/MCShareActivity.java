/*
 * Shows a full-screen share picker, fills a ShareInfo from the launching intent's extras, and
 * reveals a button for each platform enabled in Constant. If the enabled platforms have not been
 * fetched yet, it fetches them once through ThirdLoginTypeProcess first. A tap hands the content
 * to the Facebook ShareDialog, the Twitter TweetComposer or a Line intent. Every outcome is posted
 * as a SHARE_* message to the static sHandler, which fills a GPShareResult, notifies the
 * ApiCallback share observer and sends a Unity callback string. Tapping the background group
 * reports a cancel and closes the screen. The activity also closes through onActivityResult, or on
 * the next onResume after a platform button was tapped.
 */
package com.weldatra.paysdk.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.weldatra.open.ApiCallback;
import com.weldatra.open.GPShareResult;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.ShareInfo;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.http.process.ThirdLoginTypeProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.TextUtils;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class MCShareActivity extends MCBaseActivity{
    private String TAG="MCShareActivity";
    /**
     * Built once in onCreate from the "title", "msg", "imageUrl" and "url" extras, then read by
     * all three share methods.
     */
    private ShareInfo shareInfo;
    /**
     * Message codes for sHandler, which maps them to mResultCode 1 (success), -1 (fail) and 0
     * (cancel).
     */
    private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_FAIL = 2;
    private static final int SHARE_CANCEL = 3;
    /**
     * Created anew on each Facebook share, and only there; onActivityResult forwards any request
     * code other than the Twitter and Line ones to it.
     */
    CallbackManager callbackManager;
    private LinearLayout mchShareLayout_1,mchShareLayout_2,btnFacebookShare,btnTwitterShare, btnLineShare;
    private RelativeLayout mchShareRlGroup;
    /**
     * Set on any platform button tap so that onResume closes the activity once the user comes back
     * from the share screen.
     */
    private boolean canFinish;
    /**
     * Static so that the static sHandler can read it; holds the last platform tapped and is copied
     * into each reported result.
     */
    private static String shareType;
    /**
     * Request codes that let onActivityResult tell a return from Line or Twitter apart from a
     * Facebook result.
     */
    private int LINE_REQUEST_CODE=1001;
    private int TWITTER_REQUEST_CODE=1002;

    /**
     * Used only by the background-tap cancel; sHandler keeps its own separate GPShareResult.
     */
    private GPShareResult shareResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏显示
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置对话框无标题

        setContentView(MCHInflaterUtils.getLayout(this, "activity_mch_share"));
        shareResult =new GPShareResult();

        this.shareInfo = new ShareInfo();
        shareInfo.setTitle(getIntent().getStringExtra("title"));
        shareInfo.setText(getIntent().getStringExtra("msg"));
        shareInfo.setImageUrl(getIntent().getStringExtra("imageUrl"));
        shareInfo.setUrl(getIntent().getStringExtra("url"));

        this.mchShareRlGroup= findViewById(MCHInflaterUtils.getControl(this, "mch_share_rl_group"));
        mchShareLayout_1 = findViewById(MCHInflaterUtils.getControl(this, "mch_share_layout_1"));
        mchShareLayout_2 = findViewById(MCHInflaterUtils.getControl(this, "mch_share_layout_2"));
        this.btnFacebookShare = findViewById(MCHInflaterUtils.getControl(this, "mch_share_btn_facebook"));
        this.btnTwitterShare = findViewById(MCHInflaterUtils.getControl(this, "mch_share_btn_twitter"));
        this.btnLineShare = findViewById(MCHInflaterUtils.getControl(this, "mch_share_btn_line"));

        btnFacebookShare.setOnClickListener(listener);
        btnTwitterShare.setOnClickListener(listener);
        btnLineShare.setOnClickListener(listener);

        mchShareRlGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A background tap is reported as cancel (code 0) without setting mShareType, and
                // the Unity side also gets the cancel string before the screen closes.
                shareResult.mResultCode = 0;
                if(ApiCallback.getShareObsv() != null){
                    ApiCallback.getShareObsv().onFinish(shareResult);
                }
                MCApiFactory.getInstance().sendUnityCallbackInfo("SHARE_RESULT_CANCEL");
                finish();
            }
        });

        // Everything starts hidden and setLoginType reveals only the enabled entries; no code here
        // makes mchShareLayout_1 visible again.
        mchShareLayout_1.setVisibility(View.GONE);
        mchShareLayout_2.setVisibility(View.GONE);
        btnFacebookShare.setVisibility(View.GONE);
        btnTwitterShare.setVisibility(View.GONE);
        btnLineShare.setVisibility(View.GONE);
        //如果没有请求过登录方式，则请求，否则直接使用已有的类型
        if(!Constant.HaveRequested){
            // The request is asynchronous; the buttons appear only when logintypeHandle receives
            // its reply.
            thirdLoginType();
        }else{
            setLoginType();
        }


    }

    private void thirdLoginType(){
        ThirdLoginTypeProcess process = new ThirdLoginTypeProcess();
        process.post(logintypeHandle);
    }

    /**
     * Created on the UI thread during construction, so replies run there and may touch views; what
     * 83 carries a String that goes on to splitThirdLoginType, what 84 is only logged, and other
     * codes are ignored.
     */
    private Handler logintypeHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 83:
                    String types = (String) msg.obj;
                    splitThirdLoginType(types);
                    break;
                case 84:
                    MCLog.w(TAG,msg.obj+"");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The string argument is not read; the visible buttons come only from the Constant flags in
     * setLoginType.
     */
    private void splitThirdLoginType(String logintypes){
        setLoginType();

    }

    /**
     * When no flag is set, layout_2 and all buttons stay hidden, and the background tap is the
     * only way to close the screen.
     */
    private void setLoginType(){
        if(Constant.haveFacebook || Constant.haveTwitter || Constant.haveLine){
            mchShareLayout_2.setVisibility(View.VISIBLE);
            if(Constant.haveFacebook){
                btnFacebookShare.setVisibility(View.VISIBLE);
            }
            if(Constant.haveTwitter){
                btnTwitterShare.setVisibility(View.VISIBLE);
            }
            if(Constant.haveLine){
                btnLineShare.setVisibility(View.VISIBLE);
            }
        }
    }



    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before dispatching, so even a share that fails synchronously leads to finish()
            // on the next resume.
            canFinish =true;
            // Ids are looked up by name at runtime through MCHInflaterUtils and compared to the
            // clicked view; no match means nothing happens.
            if (v.getId() == MCHInflaterUtils.getIdByName(MCShareActivity.this, "id", "mch_share_btn_facebook")) {
                shareType = "facebook";
                shareFacebook(shareInfo);
            } else if (v.getId() == MCHInflaterUtils.getIdByName(MCShareActivity.this, "id", "mch_share_btn_twitter")) {
                shareType = "twitter";
                shareTwitter(shareInfo);
            } else if (v.getId() == MCHInflaterUtils.getIdByName(MCShareActivity.this, "id", "mch_share_btn_line")) {
                shareType = "line";
                shareLine(shareInfo);
            }
        }
    };

    /**
     * One static handler shared by all instances; its single GPShareResult is overwritten on each
     * message, so observers receive the same object every time.
     */
    static Handler sHandler = new Handler() {
        GPShareResult shareResult = new GPShareResult();
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_SUCCESS:
                    shareResult.mResultCode = 1;
                    shareResult.mShareType = shareType;

                    if(ApiCallback.getShareObsv() != null){
                        ApiCallback.getShareObsv().onFinish(shareResult);
                    }
                    MCApiFactory.getInstance().sendUnityCallbackInfo("SHARE_RESULT_SUCC");
                    break;
                case SHARE_FAIL:
                    shareResult.mResultCode = -1;
                    shareResult.mShareType = shareType;
                    if(ApiCallback.getShareObsv() != null){
                        ApiCallback.getShareObsv().onFinish(shareResult);
                    }
                    MCApiFactory.getInstance().sendUnityCallbackInfo("SHARE_RESULT_FAIL");
                    break;
                case SHARE_CANCEL:
                    shareResult.mResultCode = 0;
                    shareResult.mShareType = shareType;
                    if(ApiCallback.getShareObsv() != null){
                        ApiCallback.getShareObsv().onFinish(shareResult);
                    }
                    MCApiFactory.getInstance().sendUnityCallbackInfo("SHARE_RESULT_CANCEL");
                    break;
            }
        }
    };

    /**
     * Registers success, cancel and error callbacks that post the matching SHARE_* message, then
     * shows either photo content or link content.
     */
    private void shareFacebook(ShareInfo item) {
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                sHandler.sendEmptyMessage(SHARE_SUCCESS);
            }

            @Override
            public void onCancel() {
                sHandler.sendEmptyMessage(SHARE_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                sHandler.sendEmptyMessage(SHARE_FAIL);
            }
        });

        //图片
        if (TextUtils.isEmptyStr(item.getImageUrl()) == false) {
            // decodeFile treats imageUrl as a local file path rather than a web address, and
            // returns null when it cannot decode the file.
            Bitmap bitmap = BitmapFactory.decodeFile(item.getImageUrl());
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            ShareDialog.show(MCShareActivity.this, content);
        }
        //文字+ 链接
        else {
            // Reached when isEmptyStr finds imageUrl null or empty; the text is sent as a quote
            // alongside the parsed link.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(item.getText())
                    .setContentUrl(Uri.parse(item.getUrl())).build();
            shareDialog.show(MCShareActivity.this, content);
        }
    }

    /**
     * Attaches the image when imageUrl is non-null, otherwise the link; a malformed URL is only
     * printed and the tweet carries text alone, while any other exception is reported as
     * SHARE_FAIL.
     */
    private void shareTwitter(final ShareInfo item) {
        try{
            Twitter.initialize(this);
            final TweetComposer.Builder builder =new TweetComposer.Builder(this );
            builder.text(item.getText());

            if(item.getImageUrl() != null){
                builder.image(Uri.parse(item.getImageUrl()));
            }else{
                try {
                    builder.url(new URL(item.getUrl()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // The composer's return arrives in onActivityResult under TWITTER_REQUEST_CODE.
            startActivityForResult(builder.createIntent(),
                    this.TWITTER_REQUEST_CODE);

        }catch (Exception e){
            sHandler.sendEmptyMessage(SHARE_FAIL);
            e.printStackTrace();
        }

    }

    private void shareLine(ShareInfo item) {
        try{
            if(item.getImageUrl() != null){

                ComponentName cn = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(item.getImageUrl()));
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, item.getText());
                intent.setComponent(cn);

                startActivityForResult(intent, this.LINE_REQUEST_CODE);
            }else{
                // Title, text and url are joined by newlines and URL-encoded, so title "Hi", text
                // "Go", url "x" becomes "Hi%0AGo%0Ax".
                Uri uri =Uri.parse("line://msg/text/"+ URLEncoder.encode(item.getTitle()+"\n"+item.getText()+"\n"+item.getUrl()));
                startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), this.LINE_REQUEST_CODE);
            }

        }catch (Exception e){
            // When no app handles the intent, startActivityForResult throws, and the failure is
            // reported before anything is launched.
            sHandler.sendEmptyMessage(SHARE_FAIL);
            MCLog.e(TAG, "sdk# Line分享异常："+ e.toString());
        }

    }

    /**
     * Twitter and Line returns are reported as SHARE_CANCEL whatever resultCode says; other codes
     * go to the Facebook callbackManager, which fires the registered callback, and the activity
     * always finishes afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== this.TWITTER_REQUEST_CODE){
            sHandler.sendEmptyMessage(SHARE_CANCEL);
        } else if(requestCode== this.LINE_REQUEST_CODE){
            sHandler.sendEmptyMessage(SHARE_CANCEL);
        }else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on the first start, when canFinish is still false, so the picker
        // stays open until a tap.
        if(canFinish){
            finish();
        }
    }


}
