/*
 * Fluent request settings: call create(), then chain setters that each return this. Caching
 * defaults to null, enabled to true and progress to false.
 */
package com.selnotro.atwork.manager.model;

public class RequestOptions {

    /**
     * Boxed, so null means no cache choice was made.
     */
    public Boolean useCache;
    public boolean enabled = true;
    public boolean showProgress;


    public static RequestOptions create() {
        return new RequestOptions();
    }

    public RequestOptions setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public RequestOptions setUseCache(Boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public RequestOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
