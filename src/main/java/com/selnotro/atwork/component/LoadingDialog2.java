package com.selnotro.atwork.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A modal progress dialog with an optional message under the spinner. It can close itself after
 * a timeout; a negative timeout keeps it until dismiss.
 */
public class LoadingDialog2 extends Dialog {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTimeoutDismiss = this::dismiss;

    private String mLoadingMessage;

    private TextView mMessageView;

    public LoadingDialog2(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading2);
        mMessageView = findViewById(R.id.tv_loading_message);
        refreshMessage();
    }

    /**
     * The message shown the next time (and, if showing, right away).
     */
    public void setLoadingMessage(String message) {
        mLoadingMessage = message;
        refreshMessage();
    }

    @Override
    public void show() {
        show(true, -1);
    }

    public void show(boolean cancelable) {
        show(cancelable, -1);
    }

    /**
     * @param timeoutMillis dismisses the dialog after this many milliseconds; negative for never
     */
    public void show(boolean cancelable, long timeoutMillis) {
        setCancelable(cancelable);
        mHandler.removeCallbacks(mTimeoutDismiss);
        super.show();
        if (timeoutMillis >= 0) {
            mHandler.postDelayed(mTimeoutDismiss, timeoutMillis);
        }
    }

    public void show(int messageResId) {
        showWithText(getContext().getString(messageResId));
    }

    public void showWithText(String message) {
        setLoadingMessage(message);
        show();
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mTimeoutDismiss);
        if (isShowing()) {
            super.dismiss();
        }
    }

    private void refreshMessage() {
        if (null == mMessageView) {
            return;
        }
        mMessageView.setText(mLoadingMessage);
        mMessageView.setVisibility(TextUtils.isEmpty(mLoadingMessage) ? View.GONE : View.VISIBLE);
    }
}
