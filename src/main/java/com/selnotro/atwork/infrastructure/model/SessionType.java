package com.selnotro.atwork.infrastructure.model;

/**
 * 会话的类型
 */
public enum SessionType {

    User,

    Discussion,

    Service,

    LightApp,

    Notice;

    /**
     * Sessions with an app: service accounts and light apps.
     */
    public boolean isApp() {
        return Service == this || LightApp == this;
    }
}
