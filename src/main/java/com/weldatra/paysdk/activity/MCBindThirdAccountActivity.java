/*
 * Shows which third-party accounts (Facebook, Twitter, Line, Google) are bound to the current user
 * and starts a bind or unbind for each one. On create it registers a result listener with
 * MCApiFactory and shows only the rows enabled by the Constant.have* flags. It then posts
 * GetBindListProcess with the handler, which dismisses the loading dialog and, on message 121,
 * redraws each row from the Constant.isBind* flags. A tap launches the matching per-platform login
 * activity with a LoginIntention extra of 1 (bind) or 2 (unbind), and asks for confirmation before
 * an unbind when Constant.SDK_SHOW_DIALOG is set. Results come back through the listener, which
 * reloads the list on success; the list also reloads on each resume after a pause, and the
 * listener is cleared in onDestroy.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.open.BindthreadAccountResultListener;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.dialog.UnBindTipDialog;
import com.weldatra.paysdk.dialog.UnBindWarningTipDialog;
import com.weldatra.paysdk.http.process.GetBindListProcess;
import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.NetUtil;

public class MCBindThirdAccountActivity extends MCBaseActivity {

    /**
     * Log tag used when the bind listener records success messages.
     */
    private final String TAG = "MCBaseActivity";

    /**
     * Set to this activity in onCreate; used for intents, dialogs, toasts and by-name resource
     * lookups, including from the anonymous listeners below.
     */
    private Activity context;
    private TextView tvHint;
    private LinearLayout llFacebook, llTwitter, llLine, llGoogle;
    private TextView tvFacebook, tvTwitter, tvLine, tvGoogle;

    /**
     * Bound state per platform, copied from Constant in splitThirdLoginType. The click listener
     * passes each flag on to choose bind or unbind, so every flag reads false until the first list
     * reply arrives.
     */
    private boolean haveFC, haveTW, haveLN, haveGI; //是否绑定
    /**
     * Set in onPause and never reset, so every onResume after the first pause reloads the list. It
     * is false on the first onResume, so the load started in onCreate is not repeated.
     */
    private boolean canRefresh;

    /**
     * Values for the LoginIntention extra; MCFacebookLoginActivity reads 1 as bind and 2 as
     * unbind, and its default of 0 means a plain login.
     */
    private int BIND = 1, UNBIND = 2;

    /**
     * Created lazily by showDialog and reused for every later load.
     */
    private ProgressDialog dialog;

    /**
     * Receives the reply posted by GetBindListProcess. The loading dialog is dismissed for every
     * message whatever its code, and only code 121 redraws the rows.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            disDialog();
            switch (msg.what) {
                case 121: // 绑定列表获取完成
                    splitThirdLoginType((String) msg.obj);
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The layout, like every view ID and string here, is resolved by resource name rather than
        // through R constants.
        setContentView(getLayout("activity_mch_bind_third_account"));
        // Registered before any bind can start, so results reported by the login activities reach
        // this screen; onDestroy clears it again.
        MCApiFactory.getInstance().initBindthreadAccountResultListener(bindResultListener);
        // initView must run before initData because the list reply writes into the TextViews found
        // here.
        initView();
        initData();
    }

    private void initView() {
        //标题栏
        ((TextView) findViewById(getId("tv_mch_header_title")))
                .setText(MCHInflaterUtils.getIdByName(this,"string", "XG_PersonalCenter_Bind"));
        ImageView img_back = (ImageView) findViewById(getId("iv_mch_header_back"));
        img_back.setVisibility(View.VISIBLE);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvHint = (TextView) findViewById(getId("mch_bind_tv_hint"));
        llFacebook = (LinearLayout) findViewById(getId("mch_bind_btn_facebook"));
        llTwitter = (LinearLayout) findViewById(getId("mch_bind_btn_twitter"));
        llLine = (LinearLayout) findViewById(getId("mch_bind_btn_line"));
        llGoogle = (LinearLayout) findViewById(getId("mch_bind_btn_google"));

        tvFacebook = (TextView) findViewById(getId("mch_bind_tv_facebook"));
        tvTwitter = (TextView) findViewById(getId("mch_bind_tv_twitter"));
        tvLine = (TextView) findViewById(getId("mch_bind_tv_line"));
        tvGoogle = (TextView) findViewById(getId("mch_bind_tv_google"));

        // All rows start hidden, so a platform whose flag is off never shows.
        llFacebook.setVisibility(View.GONE);
        llTwitter.setVisibility(View.GONE);
        llLine.setVisibility(View.GONE);
        llGoogle.setVisibility(View.GONE);
        llFacebook.setOnClickListener(listener);
        llTwitter.setOnClickListener(listener);
        llLine.setOnClickListener(listener);
        llGoogle.setOnClickListener(listener);
        // When no platform is enabled, every row stays hidden and only the no-type hint shows.
        // Otherwise each row's visibility follows its own Constant.have* flag.
        if (!Constant.haveFacebook && !Constant.haveTwitter && !Constant.haveLine && !Constant.haveGoogle) {
            tvHint.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_Notype"));
        } else {
            tvHint.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_Hint_4"));
            llFacebook.setVisibility(Constant.haveFacebook ? View.VISIBLE : View.GONE);
            llTwitter.setVisibility(Constant.haveTwitter ? View.VISIBLE : View.GONE);
            llLine.setVisibility(Constant.haveLine ? View.VISIBLE : View.GONE);
            llGoogle.setVisibility(Constant.haveGoogle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化界面状态
     */
    private void initData() {
        // Shows the spinner and then posts the request; the handler hides the spinner when the
        // reply arrives. The same dialog is reused when this runs again after a bind or unbind
        // success, or on resume.
        showDialog();
        GetBindListProcess getBindListProcess = new GetBindListProcess();
        getBindListProcess.post(handler);
    }

    /**
     * Sets each row's label and colour from the Constant.isBind* flags. A bound row gets the
     * unbind text in light grey #999999, and an unbound row gets the bind text in darker #555555.
     * For example, isBindLine true and the other three false makes only the Line row read as
     * unbind.
     */
    private void splitThirdLoginType(String loginType) {

        // The flags are copied into fields so a later tap acts on the same state the labels show.
        haveFC = Constant.isBindFacebook;
        haveTW = Constant.isBindTwitter;
        haveLN = Constant.isBindLine;
        haveGI = Constant.isBindGoogle;

        if (haveFC) {
            tvFacebook.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_To_UnBind"));
            tvFacebook.setTextColor(Color.parseColor("#999999"));
        } else {
            tvFacebook.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_To_Bind"));
            tvFacebook.setTextColor(Color.parseColor("#555555"));
        }

        if (haveTW) {
            tvTwitter.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_To_UnBind"));
            tvTwitter.setTextColor(Color.parseColor("#999999"));
        } else {
            tvTwitter.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_To_Bind"));
            tvTwitter.setTextColor(Color.parseColor("#555555"));
        }

        if (haveLN) {
            tvLine.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_To_UnBind"));
            tvLine.setTextColor(Color.parseColor("#999999"));
        } else {
            tvLine.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_To_Bind"));
            tvLine.setTextColor(Color.parseColor("#555555"));
        }

        if (haveGI) {
            tvGoogle.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_To_UnBind"));
            tvGoogle.setTextColor(Color.parseColor("#999999"));
        } else {
            tvGoogle.setText(MCHInflaterUtils.getIdByName(this,"string", "XG_Bind_To_Bind"));
            tvGoogle.setTextColor(Color.parseColor("#555555"));
        }

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When NetUtil.isFastDoubleClick returns true, the tap starts nothing.
            if (NetUtil.isFastDoubleClick()) {
                return;
            }

            // Each ID is looked up by the same resource name used in initView and compared with
            // the tapped view.
            if (v.getId() == MCHInflaterUtils.getIdByName(context, "id", "mch_bind_btn_facebook")) {
                facebookLogin(haveFC);
            } else if (v.getId() == MCHInflaterUtils.getIdByName(context, "id", "mch_bind_btn_twitter")) {
                twitterLogin(haveTW);
            } else if (v.getId() == MCHInflaterUtils.getIdByName(context, "id", "mch_bind_btn_line")) {
                lineLogin(haveLN);
            } else if (v.getId() == MCHInflaterUtils.getIdByName(context, "id", "mch_bind_btn_google")) {
                googleLogin(haveGI);
            }

        }
    };

    /**
     * facebook登陆
     */
    private void facebookLogin(boolean haveID) {
        // A bound platform leads to an unbind and an unbound one to a bind. For an unbind,
        // UnBindWarningTipDialog is used when Constant.BindCount is 1 and UnBindTipDialog
        // otherwise, and the unbind starts only from the dialog's OK click. When SDK_SHOW_DIALOG
        // is off, the unbind starts at once with no dialog.
        if (haveID) {

            if (Constant.BindCount == 1) {

                if (Constant.SDK_SHOW_DIALOG) {
                    new UnBindWarningTipDialog.Builder().setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFacebook(UNBIND);
                        }
                    }).show(this, getFragmentManager());
                } else {
                    startFacebook(UNBIND);
                }

            } else {

                if (Constant.SDK_SHOW_DIALOG) {
                    new UnBindTipDialog.Builder().setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFacebook(UNBIND);
                        }
                    }).show(this, getFragmentManager());
                } else {
                    startFacebook(UNBIND);
                }
            }

        } else {
            startFacebook(BIND);
        }
    }

    /**
     * The outcome is not returned here; it arrives later through bindResultListener, after the
     * login activity reports it to the listener held by MCApiFactory.
     */
    private void startFacebook(int intention) {
        Intent intent = new Intent(context, MCFacebookLoginActivity.class);
        intent.putExtra("LoginIntention", intention);
        context.startActivity(intent);
    }

    /**
     * twitter登陆
     */
    private void twitterLogin(boolean haveID) {
        // Same bind or unbind decision as facebookLogin, with the Twitter login activity as the
        // target.
        if (haveID) {

            if (Constant.BindCount == 1) {

                if (Constant.SDK_SHOW_DIALOG) {
                    new UnBindWarningTipDialog.Builder().setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startTwitter(UNBIND);
                        }
                    }).show(this, getFragmentManager());
                } else {
                    startTwitter(UNBIND);
                }

            } else {

                if (Constant.SDK_SHOW_DIALOG) {
                    new UnBindTipDialog.Builder().setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startTwitter(UNBIND);
                        }
                    }).show(this, getFragmentManager());
                } else {
                    startTwitter(UNBIND);
                }
            }

        } else {
            startTwitter(BIND);
        }
    }

    /**
     * Passes the intention as the int extra LoginIntention, like the other start methods.
     */
    private void startTwitter(int intention) {
        Intent intent = new Intent(context, MCTwitterLoginActivity.class);
        intent.putExtra("LoginIntention", intention);
        context.startActivity(intent);
    }


    /**
     * Line登陆
     */
    private void lineLogin(boolean haveID) {
        // Same decision as facebookLogin, routed to MCLineLoginActivity.
        if (haveID) {

            if (Constant.BindCount == 1) {

                if (Constant.SDK_SHOW_DIALOG) {
                    new UnBindWarningTipDialog.Builder().setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLine(UNBIND);
                        }
                    }).show(this, getFragmentManager());
                } else {
                    startLine(UNBIND);
                }

            } else {

                if (Constant.SDK_SHOW_DIALOG) {
                    new UnBindTipDialog.Builder().setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLine(UNBIND);
                        }
                    }).show(this, getFragmentManager());
                } else {
                    startLine(UNBIND);
                }
            }

        } else {
            startLine(BIND);
        }
    }

    /**
     * Launches the Line login activity with the given intention.
     */
    private void startLine(int intention) {
        Intent intent = new Intent(context, MCLineLoginActivity.class);
        intent.putExtra("LoginIntention", intention);
        context.startActivity(intent);
    }

    /**
     * Google登陆
     */
    private void googleLogin(boolean haveID) {
        // Same decision as facebookLogin, routed to MCGoogleLoginActivity.
        if (haveID) {

            if (Constant.BindCount == 1) {

                if (Constant.SDK_SHOW_DIALOG) {
                    new UnBindWarningTipDialog.Builder().setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startGoogle(UNBIND);
                        }
                    }).show(this, getFragmentManager());
                } else {
                    startGoogle(UNBIND);
                }

            } else {

                if (Constant.SDK_SHOW_DIALOG) {
                    new UnBindTipDialog.Builder().setOKClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startGoogle(UNBIND);
                        }
                    }).show(this, getFragmentManager());
                } else {
                    startGoogle(UNBIND);
                }
            }

        } else {
            startGoogle(BIND);
        }
    }

    /**
     * Launches the Google login activity with the given intention.
     */
    private void startGoogle(int intention) {
        Intent intent = new Intent(context, MCGoogleLoginActivity.class);
        intent.putExtra("LoginIntention", intention);
        context.startActivity(intent);
    }

    /*
     * 显示loading框
     */
    private void showDialog() {
        // The dialog is built only once; later calls just reset the message and show it again.
        if (dialog == null)
            dialog = new ProgressDialog(context);
        dialog.setMessage(String.format(context
                .getString(MCHInflaterUtils.getIdByName(context,"string", "XG_Public_Loading"))
        ));
        dialog.show();
    }

    /*
     * 隐藏loading框
     */
    private void disDialog() {
        // The check skips the dismiss when the dialog was never created or is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 添加监听器
    private BindthreadAccountResultListener bindResultListener = new BindthreadAccountResultListener() {
        @Override
        public void BindResult(int code, String msg) {
            // Codes follow the interface: 1 bound, 2 unbound, -1 bind failed, -2 unbind failed.
            // Failures show msg in a dialog with an OK button. Successes log msg, show a toast and
            // reload the list so the row labels flip. Any other code is ignored.
            switch (code) {
                case -1:
                    DialogUtil.showBindResultMessage(context, msg,
                            String.format(context.getString(
                                    MCHInflaterUtils.getIdByName(context,"string", "XG_Public_OK"))));
                    break;
                case -2:
                    DialogUtil.showBindResultMessage(context, msg,
                            String.format(context.getString(
                                    MCHInflaterUtils.getIdByName(context,"string", "XG_Public_OK"))));
                    break;
                case 1:
                    MCLog.i(TAG, msg);
                    ToastUtil.show(context, String.format(getString(
                            MCHInflaterUtils.getIdByName(context,"string", "XG_Bind_Hint_2"))));
                    // Reloads the bind list so the labels match the new bound state.
                    initData();

                    break;
                case 2:
                    MCLog.i(TAG, msg);
                    ToastUtil.show(context, String.format(getString(
                            MCHInflaterUtils.getIdByName(context,"string", "XG_Bind_Hint_3"))));
                    initData();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner when the screen is paused but not closing, such as when a login
        // activity opens on top of it.
        if (!isFinishing()) {
            disDialog();
        }
        // Any pause, including one caused by launching a login activity, arms the reload in
        // onResume.
        canRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume this is skipped, since initData already ran from onCreate.
        if (canRefresh) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener that was registered in onCreate.
        MCApiFactory.getInstance().initBindthreadAccountResultListener(null);
    }

}
