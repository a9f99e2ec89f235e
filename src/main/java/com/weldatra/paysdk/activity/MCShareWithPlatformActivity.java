/*
 * Runs a share directly on the platform named by the "platform" extra, without a picker or a
 * layout of its own. onCreate builds the ShareInfo and dispatches right away to the Facebook,
 * Twitter or Line method. Outcomes go through a static sHandler that reports the same result codes
 * and Unity strings as MCShareActivity. Unlike that class, it reports Twitter and Line returns as
 * success, and it has no canFinish step: only onActivityResult closes it.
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
import android.view.Window;
import android.view.WindowManager;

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
import com.weldatra.paysdk.utils.MCLog;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class MCShareWithPlatformActivity extends MCBaseActivity{
    private String TAG="MCShareActivity";
    private ShareInfo shareInfo;
    private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_FAIL = 2;
    private static final int SHARE_CANCEL = 3;
    CallbackManager callbackManager;
    /**
     * Set from the "platform" extra before dispatch, and read by the static sHandler for each
     * reported result.
     */
    private static String shareType;
    /**
     * Used to recognize Line and Twitter returns in onActivityResult.
     */
    private int LINE_REQUEST_CODE=1001;
    private int TWITTER_REQUEST_CODE=1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏显示
        // No setContentView follows; the activity only launches the platform screen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置对话框无标题

        this.shareInfo = new ShareInfo();
        shareInfo.setTitle(getIntent().getStringExtra("title"));
        shareInfo.setText(getIntent().getStringExtra("msg"));
        shareInfo.setImageUrl(getIntent().getStringExtra("imageUrl"));
        shareInfo.setUrl(getIntent().getStringExtra("url"));
        // A value other than the three names starts nothing, and since finish() is called only
        // from onActivityResult, the activity then stays open.
        shareType =getIntent().getStringExtra("platform");
        if(shareType.equals("facebook")){
            shareFacebook(shareInfo);
        }else if(shareType.equals("twitter")){
            shareTwitter(shareInfo);
        }else if(shareType.equals("line")){
            shareLine(shareInfo);
        }

    }

    /**
     * A separate static handler from MCShareActivity's, reading this class's own shareType; its
     * one GPShareResult is reused across messages.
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
        if (item.getImageUrl() != null) {
            // decodeFile reads imageUrl as a local file path and returns null if the file cannot
            // be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(item.getImageUrl());
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            ShareDialog.show(MCShareWithPlatformActivity.this, content);
        }
        //文字+ 链接
        else {
            // Link content: the text as a quote plus the parsed url.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(item.getText())
                    .setContentUrl(Uri.parse(item.getUrl())).build();
            shareDialog.show(MCShareWithPlatformActivity.this, content);
        }
    }

    /**
     * Attaches the image if imageUrl is non-null, otherwise the link; a malformed URL leaves a
     * text-only tweet, and other exceptions are reported as SHARE_FAIL without logging.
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

            startActivityForResult(builder.createIntent(),
                    this.TWITTER_REQUEST_CODE);

        }catch (Exception e){
            sHandler.sendEmptyMessage(SHARE_FAIL);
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
                Uri uri =Uri.parse("line://msg/text/"+ URLEncoder.encode(item.getTitle()+"\n"+item.getText()+"\n"+item.getUrl()));
                startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), this.LINE_REQUEST_CODE);
            }

        }catch (Exception e){
            sHandler.sendEmptyMessage(SHARE_FAIL);
            MCLog.e(TAG, "sdk# Line分享异常："+ e.toString());
        }

    }
    /**
     * Twitter and Line returns are reported as SHARE_SUCCESS whatever resultCode says; other codes
     * go to callbackManager, and the activity always finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== this.TWITTER_REQUEST_CODE){
            sHandler.sendEmptyMessage(SHARE_SUCCESS);
        } else if(requestCode== this.LINE_REQUEST_CODE){
            sHandler.sendEmptyMessage(SHARE_SUCCESS);
        }else{
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        finish();
    }

    /**
     * Only delegates to the superclass; nothing here closes the activity on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
