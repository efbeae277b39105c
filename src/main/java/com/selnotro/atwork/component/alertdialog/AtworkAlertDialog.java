/*
 * Builds a confirm dialog whose setters store texts, colours, button hiding, type and progress in
 * fields and return the dialog for chaining. onCreate then applies these fields to the inflated
 * layout. Button texts, colours, hiding and type take effect only when onCreate runs, while
 * setContentText and setProgress also update views that already exist. In PROGRESS type both
 * buttons are hidden and a horizontal progress bar is inserted right after the content text. Each
 * button dismisses the dialog first and then calls its listener with the dialog.
 */
package com.selnotro.atwork.component.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The app's confirm dialog: a content text with a cancel and a confirm button. Cancel only
 * closes it; confirm closes it and then runs the confirm listener.
 */
public class AtworkAlertDialog extends Dialog {

    public enum Type {
        /** Content text with cancel and confirm. */
        SIMPLE,
        /** Content text over a progress bar, no buttons. */
        PROGRESS
    }

    private Type mType;

    private android.widget.ProgressBar mProgressBar;

    /**
     * The default max is 100. Both values are kept so that a bar created later in onCreate starts
     * with them.
     */
    private int mMaxProgress = 100, mProgress;

    private CharSequence mContent;

    private AlertDialogCallbacks.AlertDialogCallback mConfirmListener;

    private TextView mContentView;

    /**
     * The type can still be changed with setType until onCreate reads it.
     */
    public AtworkAlertDialog(Context context, Type type) {
        super(context);
        mType = type;
    }

    public AtworkAlertDialog(Context context) {
        this(context, Type.SIMPLE);
    }

    public AtworkAlertDialog setType(Type type) {
        mType = type;
        return this;
    }

    public AtworkAlertDialog setProgressContent(CharSequence content) {
        return setContentText(content);
    }

    public AtworkAlertDialog disableCancel() {
        setCancelable(false);
        return this;
    }

    public AtworkAlertDialog setMaxProgress(int max) {
        mMaxProgress = max;
        return this;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // Null until onCreate has built a PROGRESS dialog; until then the value only waits in
        // mProgress.
        if (null != mProgressBar) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    private boolean mConfirmHidden;

    /** Leaves only the cancel button. */
    public AtworkAlertDialog hideBrightBtn() {
        mConfirmHidden = true;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title bar is dropped unless setTitleText has given a title.
        // requestWindowFeature has to run before setContentView.
        if (0 == mTitleRes) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_atwork_alert);

        mContentView = findViewById(R.id.tv_alert_content);
        TextView cancelView = findViewById(R.id.tv_alert_cancel);
        TextView confirmView = findViewById(R.id.tv_alert_confirm);

        mContentView.setText(mContent);
        // 0 and null mean unset, so the layout's own button texts and colours stay.
        if (0 != mCancelText) cancelView.setText(mCancelText);
        if (0 != mConfirmText) confirmView.setText(mConfirmText);
        if (null != mCancelColor) cancelView.setTextColor(mCancelColor);
        if (null != mConfirmColor) confirmView.setTextColor(mConfirmColor);
        cancelView.setOnClickListener(v -> {
            dismiss();
            if (null != mCancelListener) {
                mCancelListener.onClick(AtworkAlertDialog.this);
            }
        });
        // PROGRESS hides both buttons, whatever hideCancelButton or hideBrightBtn say.
        if (mCancelHidden || Type.PROGRESS == mType) {
            cancelView.setVisibility(android.view.View.GONE);
        }
        if (mConfirmHidden || Type.PROGRESS == mType) {
            confirmView.setVisibility(android.view.View.GONE);
        }
        if (Type.PROGRESS == mType) {
            // Inserted at the content text's index plus one in the same parent: content at index 0
            // puts the bar at index 1, right after it.
            mProgressBar = new android.widget.ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setMax(mMaxProgress);
            mProgressBar.setProgress(mProgress);
            ((android.view.ViewGroup) mContentView.getParent()).addView(mProgressBar,
                    ((android.view.ViewGroup) mContentView.getParent()).indexOfChild(mContentView) + 1);
        }
        confirmView.setOnClickListener(v -> {
            // Dismisses before calling the listener, so the listener runs with the dialog already
            // closed.
            dismiss();
            if (null != mConfirmListener) {
                mConfirmListener.onClick(AtworkAlertDialog.this);
            }
        });
    }

    /**
     * A title above the content.
     */
    public AtworkAlertDialog setTitleText(int resId) {
        // Kept so that onCreate knows a title exists and keeps the title bar.
        mTitleRes = resId;
        setTitle(resId);
        return this;
    }

    private int mTitleRes;

    public AtworkAlertDialog setContent(int resId) {
        return setContentText(getContext().getString(resId));
    }

    public AtworkAlertDialog setContentText(CharSequence content) {
        mContent = content;
        // Before onCreate the text is only stored; onCreate then sets it on the view.
        if (null != mContentView) {
            mContentView.setText(content);
        }
        return this;
    }

    private boolean mCancelHidden;

    /**
     * Set by whoever handles the dialog's button when the action it guards may go on after dismiss.
     */
    public boolean mShouldProceed;

    private int mCancelText, mConfirmText;

    /**
     * Integer so that null can mean no colour set, since any int is a valid colour.
     */
    private Integer mCancelColor, mConfirmColor;

    /**
     * Left is the cancel button, right the confirm button.
     */
    public AtworkAlertDialog setLeftButtonText(int resId) {
        mCancelText = resId;
        return this;
    }

    public AtworkAlertDialog setRightButtonText(int resId) {
        mConfirmText = resId;
        return this;
    }

    public AtworkAlertDialog setLeftButtonColor(int color) {
        mCancelColor = color;
        return this;
    }

    public AtworkAlertDialog setRightButtonColor(int color) {
        mConfirmColor = color;
        return this;
    }

    /**
     * Leaves only the confirm button.
     */
    public AtworkAlertDialog hideCancelButton() {
        mCancelHidden = true;
        return this;
    }

    private AlertDialogCallbacks.AlertDialogCallback mCancelListener;

    /**
     * Called after the cancel (left) button dismissed the dialog.
     */
    public AtworkAlertDialog setNegativeListener(AlertDialogCallbacks.AlertDialogCallback listener) {
        mCancelListener = listener;
        return this;
    }

    public AtworkAlertDialog setOnConfirmListener(AlertDialogCallbacks.AlertDialogCallback listener) {
        mConfirmListener = listener;
        return this;
    }
}
