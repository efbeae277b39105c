package com.selnotro.atwork.modules.login.view;

/**
 * What a login page hands to LoginNavigator.performLogin: the typed credentials, the captcha, the
 * page's views, and whether the captcha row was shown when the user submitted.
 */
public class LoginParams {

    private String username;

    private String password;

    private String secureCode;

    private LoginViews loginViews;

    private boolean needSecureCode;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecureCode() {
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public LoginViews getLoginViews() {
        return loginViews;
    }

    public void setLoginViews(LoginViews loginViews) {
        this.loginViews = loginViews;
    }

    public boolean isNeedSecureCode() {
        return needSecureCode;
    }

    public void setNeedSecureCode(boolean needSecureCode) {
        this.needSecureCode = needSecureCode;
    }
}
