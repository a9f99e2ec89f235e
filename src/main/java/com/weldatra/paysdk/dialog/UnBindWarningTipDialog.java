/*
 * Shows a warning before an unbind. The OK button dismisses the dialog and then calls a click
 * listener supplied through the Builder, while the cancel button only dismisses. While the view
 * exists, the host activity's window is dimmed to half opacity, and onDestroyView restores full
 * opacity. The dialog takes 80% of the shorter screen side as its width and is centred. Listeners
 * are attached only when the fragment has arguments, which every Builder-made instance has.
 */
package com.weldatra.paysdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weldatra.paysdk.utils.MCHInflaterUtils;
import com.weldatra.paysdk.utils.MCLog;

/**
 * 解绑提示 dialog
 */

public class UnBindWarningTipDialog extends DialogFragment {
    private static final String TAG = "UnBindWarningTipDialog";

    private Context context;
    /**
     * Runs after OK has dismissed the dialog. It is not saved with the fragment, so an instance
     * the system rebuilds has none.
     */
    private View.OnClickListener onClickListener;
    public UnBindWarningTipDialog(Context context) {
        this.context = context;

    }

    /** 系统重建界面时恢复对话框所用，context 在 onAttach 中取得 */
    public UnBindWarningTipDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taking the context from onAttach keeps onCreate's style lookup working when the empty
        // constructor was used.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置对话框的样式
        setStyle(DialogFragment.STYLE_NO_FRAME, MCHInflaterUtils.getIdByName(context, "style",
                "MCCustomDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(MCHInflaterUtils.getIdByName(context, "layout", "dialog_mch_unbind_warning_tip")
                , container, false);
        // Half opacity on the host window; onDestroyView resets it to 1.
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(params);
        // An empty Bundle from the Builder is enough to pass this check. With no arguments at all,
        // the buttons stay inert.
        if (getArguments() == null) {
            return view;
        }

        Button btn_ok = (Button) view.findViewById(MCHInflaterUtils.getIdByName(context, "id",
                "btn_mch_update_ok"));
        Button btn_cancel = (Button) view.findViewById(MCHInflaterUtils.getIdByName(context,
                "id", "btn_mch_update_cancel"));

        // Dismisses first and only then calls the listener, which may be null.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (onClickListener!=null){
                    onClickListener.onClick(v);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
    public void setOkClick(View.OnClickListener onClickListener){
        this.onClickListener=onClickListener;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        // A 2400x1080 screen gives 1080 * 0.8 = 864 pixels of width, as does the same screen
        // turned; height wraps the content.
        Window dialogWindow = getDialog().getWindow();
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);
        if (point.x >= point.y) { //宽>高 则为横屏
            dialogWindow.getAttributes().width = (int) (point.y * 0.8);
            dialogWindow.getAttributes().height =
                    ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            dialogWindow.getAttributes().width = (int) (point.x * 0.8);
            dialogWindow.getAttributes().height =
                    ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        dialogWindow.setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(params);
    }

    public static class Builder {
        private Bundle mBundle;
        private UnBindWarningTipDialog dialog;
        private View.OnClickListener okClick;

        public Builder() {
            mBundle = new Bundle();
        }

        /**
         * Must be called before show(), because create() copies it into the dialog at that moment.
         */
        public Builder setOKClick(View.OnClickListener okClick) {
            this.okClick=okClick;
            return this;
        }



        /**
         * Not marked non-cancelable, so back or an outside touch closes the dialog without
         * reaching the OK listener.
         */
        private UnBindWarningTipDialog create(Activity context) {
            dialog = new UnBindWarningTipDialog(context);
            dialog.setArguments(mBundle);
            dialog.setOkClick(okClick);
            return dialog;
        }

        /**
         * A null manager is logged, and null is returned.
         */
        public UnBindWarningTipDialog show(Activity context, FragmentManager manager) {

            if (manager == null) {
                MCLog.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            UnBindWarningTipDialog dialog = create(context);

            MCLog.d(TAG, "show UnBindTipDialog.");
            FragmentTransaction mFt = manager.beginTransaction();
            mFt.add(dialog, "UnBindWarningTipDialog");
            mFt.show(dialog);
            // Commits even after state is saved, so the dialog can show late in the lifecycle but
            // may not be restored.
            mFt.commitAllowingStateLoss();
            return dialog;
        }

    }
}
