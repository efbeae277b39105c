package com.selnotro.atwork.modules.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.component.LoadingDialog2;

/**
 * Holds the login screen's views. Instances come only from Builder.
 */
public class LoginViews {

    public LoadingDialog2 titleBar;

    public View rootView;

    public ImageView clearView;

    public ImageView backView;

    public TextView submitView;

    public EditText codeInput;

    /**
     * The builder does no checks, so any view left unset stays null in the built object.
     */
    public static Builder builder() {
        return new Builder();
    }

    private LoginViews(Builder builder) {
        titleBar = builder.titleBar;
        rootView = builder.rootView;
        clearView = builder.clearView;
        backView = builder.backView;
        submitView = builder.submitView;
        codeInput = builder.codeInput;
    }

    public static final class Builder {
        private LoadingDialog2 titleBar;
        private View rootView;
        private ImageView clearView;
        private ImageView backView;
        private TextView submitView;
        private EditText codeInput;

        private Builder() {
        }

        public Builder titleBar(LoadingDialog2 titleBar) {
            this.titleBar = titleBar;
            return this;
        }

        public Builder codeInput(EditText codeInput) {
            this.codeInput = codeInput;
            return this;
        }

        public Builder rootView(View val) {
            rootView = val;
            return this;
        }

        public Builder clearView(ImageView val) {
            clearView = val;
            return this;
        }

        public Builder backView(ImageView val) {
            backView = val;
            return this;
        }

        public Builder submitView(TextView val) {
            submitView = val;
            return this;
        }

        public LoginViews build() {
            return new LoginViews(this);
        }
    }
}
