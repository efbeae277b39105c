/*
 * Holds one boolean that callers set through setFlag.
 */
package com.selnotro.atwork.cordova.plugin.model;

public final class FlagParams {

    private boolean flag;

    public final void setFlag(boolean flag) {
        this.flag = flag;
    }
}
