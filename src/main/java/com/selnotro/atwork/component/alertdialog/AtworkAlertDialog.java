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
        SIMPLE
    }

    private final Type mType;

    private CharSequence mContent;

    private AlertDialogCallbacks.AlertDialogCallback mConfirmListener;

    private TextView mContentView;

    public AtworkAlertDialog(Context context, Type type) {
        super(context);
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_atwork_alert);

        mContentView = findViewById(R.id.tv_alert_content);
        TextView cancelView = findViewById(R.id.tv_alert_cancel);
        TextView confirmView = findViewById(R.id.tv_alert_confirm);

        mContentView.setText(mContent);
        cancelView.setOnClickListener(v -> dismiss());
        confirmView.setOnClickListener(v -> {
            dismiss();
            if (null != mConfirmListener) {
                mConfirmListener.onClick(AtworkAlertDialog.this);
            }
        });
    }

    public AtworkAlertDialog setContent(int resId) {
        return setContentText(getContext().getString(resId));
    }

    public AtworkAlertDialog setContentText(CharSequence content) {
        mContent = content;
        if (null != mContentView) {
            mContentView.setText(content);
        }
        return this;
    }

    public AtworkAlertDialog setOnConfirmListener(AlertDialogCallbacks.AlertDialogCallback listener) {
        mConfirmListener = listener;
        return this;
    }
}
