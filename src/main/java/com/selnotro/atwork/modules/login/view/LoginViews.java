/*
 * Groups the login screen's loading dialog, secure-code widgets, header background,
 * forgot-password label and password input into one object built through a fluent builder.
 */
package com.selnotro.atwork.modules.login.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.component.LoadingDialog2;

public class LoginViews {

    public LoadingDialog2 loadingDialog;

    public View secureCodeLayout;

    public ImageView secureCodeImage;

    public ImageView headerBackground;

    public TextView forgetPasswordView;

    public EditText passwordInput;

    /**
     * Outside LoginViews this is the only way to get a Builder, since its constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies each builder field once. Any field the builder never set stays null, and the public
     * fields can still be reassigned after construction.
     */
    private LoginViews(Builder builder) {
        loadingDialog = builder.loadingDialog;
        secureCodeLayout = builder.secureCodeLayout;
        secureCodeImage = builder.secureCodeImage;
        headerBackground = builder.headerBackground;
        forgetPasswordView = builder.forgetPasswordView;
        passwordInput = builder.passwordInput;
    }

    public static final class Builder {
        private LoadingDialog2 loadingDialog;
        private View secureCodeLayout;
        private ImageView secureCodeImage;
        private ImageView headerBackground;
        private TextView forgetPasswordView;
        private EditText passwordInput;

        private Builder() {
        }

        /**
         * Each setter returns the same builder, so calls can be chained before build.
         */
        public Builder loadingDialog(LoadingDialog2 loadingDialog) {
            this.loadingDialog = loadingDialog;
            return this;
        }

        public Builder passwordInput(EditText passwordInput) {
            this.passwordInput = passwordInput;
            return this;
        }

        public Builder secureCodeLayout(View val) {
            secureCodeLayout = val;
            return this;
        }

        public Builder secureCodeImage(ImageView val) {
            secureCodeImage = val;
            return this;
        }

        public Builder headerBackground(ImageView val) {
            headerBackground = val;
            return this;
        }

        public Builder forgetPasswordView(TextView val) {
            forgetPasswordView = val;
            return this;
        }

        /**
         * Every call makes a new LoginViews from the builder's current values, so one builder can
         * produce several instances.
         */
        public LoginViews build() {
            return new LoginViews(this);
        }
    }
}
